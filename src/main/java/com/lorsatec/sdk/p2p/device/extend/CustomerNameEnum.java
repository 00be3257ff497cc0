/*
 * Maps numeric customer codes to enum constants through a lookup table that is filled once, from
 * each constant's code, when the enum class initializes.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.SparseArray;

import java.util.EnumSet;

public enum CustomerNameEnum {
    None(0),
    Smartware(1);

    private static SparseArray<CustomerNameEnum> customerMap = new SparseArray<CustomerNameEnum>();
    static {
        for (CustomerNameEnum customerName : EnumSet.allOf(CustomerNameEnum.class)){
            customerMap.put(customerName.getCustomerCode(), customerName);
        }
    }


    int customerCode;
    CustomerNameEnum(int customerCode){
        this.customerCode = customerCode;
    }


    public int getCustomerCode(){
        return this.customerCode;
    }

    /**
     * Returns null for a code that no constant carries, such as 2.
     */
    public static CustomerNameEnum getCustomerName(int customerCode){
        return customerMap.get(customerCode);
    }
}
