/*
 * Plain holder for a request made of a type string, a headers object and a data object. Each is
 * read and written through a getter and setter with no checks, so any field may be null.
 */
package com.renvivex.eclass.studentzone.studytask.vo.cooperation;

public class EnowRequestBean {
    private String type;
    private EnowRequestHeaders headers;
    private EnowRequestData data;

    public String getType(){
        return type;
    }
    public void setType(String type){
        this.type = type;
    }
    public EnowRequestHeaders getHeaders(){
        return headers;
    }
    public void setHeaders(EnowRequestHeaders headers){
        this.headers = headers;
    }
    public EnowRequestData getData(){
        return data;
    }
    public void setData(EnowRequestData data){
        this.data = data;
    }
}
