package com.lorvora.xizhi_wrongquestion.business.booklist;

import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;

/**
 * What a row of the book list reports to its adapter: a tap on the row (select the node) and a
 * tap on its icon (expand or collapse the node's children).
 */
public interface IWrongQuestionBookListListener {

    void onItemSelected(WQBookNodeData bookNodeData, String id, int position, String type);

    void onIconClick(String id, int position, String type);
}
