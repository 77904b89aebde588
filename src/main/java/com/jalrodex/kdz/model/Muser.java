/*
 * Logged-in account data; uid -1 and vip -1 mark a blank user.
 */
package com.jalrodex.kdz.model;

public class Muser extends ModelBase<Muser> implements Cloneable{
    public int uid = -1;
    public String avatar = "";
    public String nickname = "";
    public String token = "";
    public int sex = 0;
    public int first = 0;//是否是第一次登录
    public int vip = -1;
    public long expire = 0L;

    /**
     * Equal when it is the same object or the other is a Muser with the same uid, so two blank
     * users, both with uid -1, count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || (obj instanceof Muser && ((Muser) obj).uid == this.uid);
    }
}
