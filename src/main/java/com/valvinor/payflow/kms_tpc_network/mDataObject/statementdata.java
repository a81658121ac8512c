package com.valvinor.payflow.kms_tpc_network.mDataObject;

/**
 * One row of the airtime statement. statID holds the amount, which the list shows after "R ".
 */
public class statementdata {

    private final String reference, statDate, transactionID, transactionType, statID;

    public statementdata(String reference, String statDate, String transactionID, String transactionType, String statID) {
        this.reference = reference;
        this.statDate = statDate;
        this.transactionID = transactionID;
        this.transactionType = transactionType;
        this.statID = statID;
    }

    public String getReference() {
        return reference;
    }

    public String getStatDate() {
        return statDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getStatID() {
        return statID;
    }

    /** The adapter's row id, taken from the transaction ID that identifies the entry. */
    public long getId() {
        return transactionID.hashCode();
    }
}
