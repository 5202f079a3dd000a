/*
 * Holds one service affected by an alert, filled by CTACustomerAlerts.getDetailedAlerts from an
 * ImpactedService element and stored in the impacted service list of a
 * CTACustomerDetailAlertResult. Each value is the element's raw text, or "" when the element is
 * missing, and the getters and setters pass values through with no parsing or checks.
 */
package com.garterix.cta;

public class ImpactedServiceResult {

    public String serviceType;
    public String serviceTypeDescription;
    public String serviceName;
    public String serviceId;
    /**
     * Back and text colors are kept as the text the feed sends; nothing here converts them.
     */
    public String serviceBackColor;
    public String serviceTextColor;
    /**
     * Filled from the ServiceURL element and returned by the getter unchanged.
     */
    public String serviceUrl;

    public ImpactedServiceResult(){


    }

    public String getServiceBackColor(){
        return this.serviceBackColor;
    }
    public String getServiceId(){
        return  this.serviceId;
    }
    public String getServiceName(){
        return  this.serviceName;
    }
    public String getServiceTextColor(){
        return  this.serviceTextColor;
    }
    public String getServiceType(){
        return this.serviceType;
    }
    public String getServiceTypeDescription(){
        return  this.serviceTypeDescription;
    }
    public String getServiceUrl(){
        return  this.serviceUrl;
    }

    public void setServiceBackColor(String serviceBackColor){
        this.serviceBackColor = serviceBackColor;
    }
    public void setServiceId(String serviceId){
        this.serviceId = serviceId;
    }
    public void setServiceName(String serviceName){
        this.serviceName = serviceName;
    }
    public void setServiceTextColor(String serviceTextColor){
        this.serviceTextColor = serviceTextColor;
    }
    public void setServiceType(String serviceType){
        this.serviceType = serviceType;
    }
    public void setServiceTypeDescription(String serviceTypeDescription){
        this.serviceTypeDescription = serviceTypeDescription;
    }
    public void setServiceUrl(String serviceUrl){
        this.serviceUrl = serviceUrl;
    }

}
