/*
 * Mutable holder of four text values, one each for explain_to_look, explain_to_listen,
 * listen_to_look and not_explain. There is no no-argument constructor, so all four are supplied
 * when the object is created, even if some of them are null.
 */
package com.lantara.xizhi_homework.data.dto;

public class CorpusData {
    private String listen_to_look;
    private String not_explain;
    private String explain_to_look;
    private String explain_to_listen;

    /**
     * The parameter order differs from the field order. For example, new CorpusData(a, b, c, d)
     * sets explain_to_look=a, explain_to_listen=b, listen_to_look=c and not_explain=d, so passing
     * values in field order would swap them.
     */
    public CorpusData(String explain_to_look,String explain_to_listen,String listen_to_look,String not_explain){
        this.listen_to_look = listen_to_look;
        this.not_explain = not_explain;
        this.explain_to_look = explain_to_look;
        this.explain_to_listen = explain_to_listen;
    }

    public String getListen_to_look() {
        return listen_to_look;
    }

    public void setListen_to_look(String listen_to_look) {
        this.listen_to_look = listen_to_look;
    }

    public String getNot_explain() {
        return not_explain;
    }

    public void setNot_explain(String not_explain) {
        this.not_explain = not_explain;
    }

    public String getExplain_to_look() {
        return explain_to_look;
    }

    public void setExplain_to_look(String explain_to_look) {
        this.explain_to_look = explain_to_look;
    }

    public String getExplain_to_listen() {
        return explain_to_listen;
    }

    public void setExplain_to_listen(String explain_to_listen) {
        this.explain_to_listen = explain_to_listen;
    }
}
