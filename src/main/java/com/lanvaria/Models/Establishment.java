/*
 * Holds one establishment's settings in public fields filled through setters. Text setters store
 * their value as given. Flag setters turn the string "Y" into true and any other string into
 * false. PreferencesEstablishment reads these public fields directly when it saves an
 * establishment.
 */
package com.lanvaria.Models;

public class Establishment {
     public String id;
     public String organizationId;
     public String platform;
     public String name;
     public String currency;
     public String currencyPayu;
     public String currencyStripe;
     public boolean shareBD;
     public boolean statusWaitingList;
     public boolean statusModeCine;
     public boolean statusRecurrentClient;
     public boolean statusOnsitePaymentMembership;

     public Establishment(){

     }

     public void setId(String id) {
          this.id = id;
     }

     public void setOrganizationId(String organizationId) {
          this.organizationId = organizationId;
     }

     public void setName(String name) {
          this.name = name;
     }

     public void setPlatform(String platform) {
          this.platform = platform;
     }

     public void setCurrency(String currency) {
          this.currency = currency;
     }

     public void setCurrencyPayu(String currencyPayu) {
          this.currencyPayu = currencyPayu;
     }

     public void setCurrencyStripe(String currencyStripe) {
          this.currencyStripe = currencyStripe;
     }

     public void setShareBD(String shareBD) {
          // The comparison is exact and case-sensitive: "Y" gives true, while "y", "N" or "" give
          // false. A null argument throws NullPointerException because equals is called on it. The
          // other flag setters below follow the same rule.
          this.shareBD = shareBD.equals("Y");
     }

     public void setStatusWaitingList(String statusWaitingList) {
          this.statusWaitingList = statusWaitingList.equals("Y");
     }


     public void setStatusModeCine(String statusModeCine) {
          this.statusModeCine = statusModeCine.equals("Y");
     }

     public void setStatusRecurrentClient(String statusRecurrentClient) {
          this.statusRecurrentClient = statusRecurrentClient.equals("Y");
     }

     public void setStatusOnsitePaymentMembership(String statusOnsitePaymentMembership) {
          this.statusOnsitePaymentMembership = statusOnsitePaymentMembership.equals("Y");
     }
}
