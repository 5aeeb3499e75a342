package com.rentarix.fxyyapp.util;

import com.rentarix.fxyyapp.bean.HospitalItem;

import java.util.Comparator;

/**
 * Orders hospitals by the pinyin of their names.
 */
public class PinyinComparator implements Comparator<HospitalItem> {

    @Override
    public int compare(HospitalItem a, HospitalItem b) {
        // Plain String order. A null pinyin name on either side throws NullPointerException.
        return a.getPinyinName().compareTo(b.getPinyinName());
    }
}
