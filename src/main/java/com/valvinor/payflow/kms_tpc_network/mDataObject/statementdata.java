package com.valvinor.payflow.kms_tpc_network.mDataObject;

/**
 * One row of the airtime statement. statID holds the amount, which the list shows after "R ".
 */
public class statementdata {

    private final String reference, statDate, transctionID, transactionType, statID;

    public statementdata(String reference, String statDate, String transctionID, String transactionType, String statID) {
        this.reference = reference;
        this.statDate = statDate;
        this.transctionID = transctionID;
        this.transactionType = transactionType;
        this.statID = statID;
    }

    public String getReference() {
        return reference;
    }

    public String getStatDate() {
        return statDate;
    }

    public String getTransctionID() {
        return transctionID;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getStatID() {
        return statID;
    }

    /** The adapter's row id, taken from the transaction ID that identifies the entry. */
    public long getId() {
        return transctionID.hashCode();
    }
}
