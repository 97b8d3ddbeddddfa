/*
 * Enumerates account types, each with a name and a broker id, and resolves a name or broker id to
 * its constant by a linear scan that falls back to SIM when nothing matches.
 */
package com.gallerex.core.manager.connect;

import java.util.ArrayList;
import java.util.List;

public class AccountTypes {

    public static enum AccountType {
        /**
         * FC_GTJA_SIM carries the name "FC_GTJA", and SIM, INC and LIVE all carry an empty broker
         * id, so a lookup on one of those values returns the first such constant in declaration
         * order.
         */
        SIM("SIM", ""), INC("INC", ""), LIVE("LIVE", ""), FC_GTJA("FC_GTJA", "7090"), FC_TRADENOW("FC_TRADENOW", "9999"), FC_GTJA_SIM("FC_GTJA", "2071");

        private String brokerId;
        private String name;

        AccountType(String name, String id) {
            this.name = name;
            brokerId = id;
        }

        /**
         * A null or unknown name also yields SIM.
         */
        public synchronized static AccountType getAccountType(String s) {
            AccountType temp = SIM;
            for (AccountType type : values()) {
                if(type.name.equals(s)) {
                    temp = type;
                    break;
                }
            }
            return temp;
        }

        /**
         * For example "2071" gives FC_GTJA_SIM, while "" gives SIM.
         */
        public static AccountType getAccountTypeByBrokerId(String id) {
            AccountType temp = SIM;
            for (AccountType type : values()) {
                if (type.getBrokerID().equals(id)) {
                    temp = type;
                    break;
                }
            }

            return temp;
        }

        public String getName() {
            return this.name;
        }

        public String getBrokerID() {
            return this.brokerId;
        }

        /**
         * Follows declaration order, so "FC_GTJA" is listed twice.
         */
        public static List<String> getTypes() {
            List<String> result = new ArrayList<>();
            for (AccountType type : values())
                result.add(type.name);
            return result;
        }
    }
}
