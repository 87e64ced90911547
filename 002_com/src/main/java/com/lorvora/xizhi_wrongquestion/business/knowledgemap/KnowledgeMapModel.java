/*
 * Holds no state or behaviour; it has only an empty constructor.
 */
package com.lorvora.xizhi_wrongquestion.business.knowledgemap;

public class KnowledgeMapModel {


    public KnowledgeMapModel () {

    }
}
