/*
 * Plain feedback record: contact, message, log link and device details, all strings that start
 * empty.
 */
package com.jalrodex.kdz.model;

import java.io.Serializable;

public class MFeedBack implements Serializable {
    public String contact = "";
    public String content = "";
    public String logUrl = "";
    public String manufacturer = "";
    public String mode = "";
    public String network = "";
    public String storage = "";
    public String isBroken = "";
    public String channel = "";
}
