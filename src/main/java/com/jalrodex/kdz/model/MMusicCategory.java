/*
 * Music category read from JSON: an id and a display name, both empty by default.
 */
package com.jalrodex.kdz.model;

public class MMusicCategory extends ModelBase<MMusicCategory> {
    private static final long serialVersionUID = 4267653327740567867L;
    public String id = "";
    public String name = "";
}
