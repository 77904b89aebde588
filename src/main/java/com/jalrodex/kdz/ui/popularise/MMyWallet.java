/*
 * Wallet data made of a Header with two Float totals and a list of WalletRecord rows, which
 * MyWalletAdapter shows as plain text.
 */
package com.jalrodex.kdz.ui.popularise;

import com.jalrodex.kdz.model.ModelBase;

import java.util.List;

class MMyWallet extends ModelBase {
    List<WalletRecord> list;
    Header header;
    class Header extends ModelBase {
        Float balance;
        Float already;

        /**
         * A Header built through this constructor starts with both totals at 0 rather than null.
         */
        Header() {
            balance = 0f;
            already = 0f;
        }
    }

    class WalletRecord extends ModelBase {
        String title;
        String ctime;
        String money;
        String state;
    }
}
