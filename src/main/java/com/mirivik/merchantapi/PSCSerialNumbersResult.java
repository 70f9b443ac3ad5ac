package com.mirivik.merchantapi;

public class PSCSerialNumbersResult extends PSCDispositionStateResult {

    // Merchant API command response handling class for listing a serial numbers

    public PSCSerialNumbersResult() {
        // define member properties
        this.serialnumbers = 0;
        serialnumber = new String[10];
        usedamount = new String[10];
        // Both arrays start with ten empty strings, so unfilled slots read as "" rather than null;
        // serialnumbers starts at zero.
        for (int x = 0; x < 10; x++) {
            serialnumber[x] = "";
            usedamount[x] = "";
        }
    }

    public String[] serialnumber;

    /**
     * Entry x here is read alongside serialnumber[x].
     */
    public String[] usedamount;

    public int serialnumbers;
}
