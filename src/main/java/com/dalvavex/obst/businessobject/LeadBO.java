package com.dalvavex.obst.businessobject;

/**
 * One lead of the list, as the server sends it: a record of nine fields in this constructor's
 * order.
 */
public class LeadBO implements Comparable<LeadBO> {

    private String leadId;
    private String custName;
    private String phoneNumber;
    private String emailId;
    private String productName;
    private String loanAmount;
    private String creationDate;
    private String leadStatus;
    private String assigneeEmailId;

    public LeadBO(String leadId, String custName, String phoneNumber, String emailId, String productName,
                  String loanAmount, String creationDate, String leadStatus, String assigneeEmailId) {
        this.leadId = leadId;
        this.custName = custName;
        this.phoneNumber = phoneNumber;
        this.emailId = emailId;
        this.productName = productName;
        this.loanAmount = loanAmount;
        this.creationDate = creationDate;
        this.leadStatus = leadStatus;
        this.assigneeEmailId = assigneeEmailId;
    }

    public String getCustName() {
        return custName;
    }

    public String getProductName() {
        return productName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLeadStatus() {
        return leadStatus;
    }

    /** Newest first: creation dates are "yyyy-MM-dd HH:mm:ss", so their text sorts by time. */
    @Override
    public int compareTo(LeadBO other) {
        return other.creationDate.compareTo(creationDate);
    }
}
