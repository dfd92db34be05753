/*
 * Gson-mapped filter condition on one MID, with an operator code, up to two string values and an
 * Or flag.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhereCondition implements Serializable {

    @SerializedName("MID")
    public int mid;

    @SerializedName("Operator")
    public int operator;

    @SerializedName("Value1")
    public String value1;

    @SerializedName("Value2")
    public String value2;

    @SerializedName("Or")
    public boolean or;

    /**
     * The argument order differs from the field order because operator comes last, after the Or
     * flag, so of(7, "a", null, false, 2) sets operator 2 and leaves value2 null.
     */
    public static WhereCondition of(int mid, String value1, String value2, boolean or, int operator) {
        WhereCondition where = new WhereCondition();
        where.mid = mid;
        where.value1 = value1;
        where.value2 = value2;
        where.or = or;
        where.operator = operator;
        return where;
    }
}
