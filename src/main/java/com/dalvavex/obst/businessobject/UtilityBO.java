/*
 * Holds four string properties with plain getters and setters and no other logic. The two dummy
 * fields start with fixed digit strings, the second being the first's digits in reverse order, but
 * the setters change each field on its own and do not keep them in step.
 */
package com.dalvavex.obst.businessobject;

public class UtilityBO {

    private String dummyString="2981012620";
    private String dummyStringReverse="0262101892";
    private String einNo;
    private String phoneno;

    public String getDummyString() {
        return dummyString;
    }

    public void setDummyString(String dummyString) {
        this.dummyString = dummyString;
    }

    public String getDummyStringReverse() {
        return dummyStringReverse;
    }

    public void setDummyStringReverse(String dummyStringReverse) {
        this.dummyStringReverse = dummyStringReverse;
    }

    public String getEinNo() {
        return einNo;
    }

    public void setEinNo(String einNo) {
        this.einNo = einNo;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }
}
