/*
 * Maps the JSON object whose RECORDS array holds records with a single name. The field and the
 * nested class both keep the key's exact spelling. getRECORDS returns null when the key was never
 * set.
 */
package com.rentarix.fxyyapp.bean.jsonbean;

import java.util.List;

/**
 * The shape of assets/capital.json: {"RECORDS":[{"name":"..."}, ...]}.
 */
public class Hospital {
    private List<RECORDS> RECORDS;

    public List<RECORDS> getRECORDS() {
        return RECORDS;
    }

    public void setRECORDS(List<RECORDS> RECORDS) {
        this.RECORDS = RECORDS;
    }

    public static class RECORDS {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
