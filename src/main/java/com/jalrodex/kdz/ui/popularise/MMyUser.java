/*
 * Row model for MyUserAdapter, with every value kept as ready-to-show text.
 */
package com.jalrodex.kdz.ui.popularise;

import com.jalrodex.kdz.model.ModelBase;

class MMyUser extends ModelBase {
    public String nickname;
    public String pay_time;
    public String vip;
    public String money;
}
