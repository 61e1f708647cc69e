// Stand-in for the xiaojinzi Component router's RouterBean: one route, with the call that builds its Intent.
package com.xiaojinzi.component.bean;

import com.xiaojinzi.component.support.CustomerIntentCall;

import java.util.List;

/**
 * Keeps only a description, an intent call and page interceptors, unlike the library's RouterBean,
 * which also records a target class.
 */
public class RouterBean {
    private String desc;
    private CustomerIntentCall customerIntentCall;
    private List<Object> pageInterceptors;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public CustomerIntentCall getCustomerIntentCall() {
        return customerIntentCall;
    }

    public void setCustomerIntentCall(CustomerIntentCall customerIntentCall) {
        this.customerIntentCall = customerIntentCall;
    }

    public List<Object> getPageInterceptors() {
        return pageInterceptors;
    }

    public void setPageInterceptors(List<Object> pageInterceptors) {
        this.pageInterceptors = pageInterceptors;
    }
}
