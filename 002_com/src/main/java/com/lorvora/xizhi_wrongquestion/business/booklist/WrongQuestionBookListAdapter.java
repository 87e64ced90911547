/*
 * Drives a RecyclerView that shows a book, chapter and section tree as one flat list of
 * WQBookNodeData rows, holding only the children of expanded nodes. setData supplies the top-level
 * rows and three maps: book id to chapters, chapter id to sections, and node id to error
 * statistics, which give each row's count. View holders call back into onItemSelected and
 * onIconClick. Selection repaints node colours and reports the book, chapter and section ids to an
 * OnIDSelectedListener, while icon clicks splice children into or out of the row list. Display
 * state (icon, colours, selected flag) lives on the node objects, so it survives rows being
 * removed and re-inserted.
 */
package com.lorvora.xizhi_wrongquestion.business.booklist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQStatisticNodeData;

import java.util.ArrayList;
import java.util.HashMap;

public class WrongQuestionBookListAdapter extends RecyclerView.Adapter implements IWrongQuestionBookListListener {

    /**
     * Holds at most one entry, the selected id mapped to its node; addItemRecordSelectedNode
     * replaces it on every selection and setData resets it to empty.
     */
    private HashMap<String, WQBookNodeData> bookNodeDataHashMap;
    /**
     * Book id to its chapter nodes, used when a book row is expanded or collapsed.
     */
    private HashMap<String, ArrayList<WQBookNodeData>> idBookChaptersHashMap;
    /**
     * Chapter id to its section nodes, used when a chapter row is expanded or collapsed, and by
     * deleteItems when a book collapses over an expanded chapter.
     */
    private HashMap<String, ArrayList<WQBookNodeData>> idChapterSectionsHashMap;
    /**
     * Node id to error statistics; a row whose id has no entry shows a count of 0.
     */
    private HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap;

    /**
     * Rows currently shown, in display order: each expanded node is followed directly by its
     * children, which deleteItems and addItems rely on.
     */
    private ArrayList<WQBookNodeData> bookNodeDataArrayList;

    // 布局加载器
    private LayoutInflater layoutInflater;
    // 先前被选中项目id
    private String selectedId;
    // 先前被选中项目位置
    private int selectedPosition = -1;
    // 选中id
    private OnIDSelectedListener onIDSelectedListener;
    // 作业or已订正 false: 作业 true: 已订正
    private boolean isCheck;


    /**
     * Only stores the flag; counts already on screen change at their next bind, so a refresh is
     * needed to show the other figure.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Copies the given rows into a new list, so expanding and collapsing never alter the caller's
     * list, while the three maps are kept by reference. It does not notify the RecyclerView and
     * does not reset selectedId or selectedPosition. It must run before the adapter is bound,
     * because getItemCount reads the list.
     */
    public void setData(
            ArrayList<WQBookNodeData> bookNodeDataArrayList,
            HashMap<String, ArrayList<WQBookNodeData>> idBookChaptersHashMap,
            HashMap<String, ArrayList<WQBookNodeData>> idChapterSectionsHashMap,
            HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap){

        this.bookNodeDataArrayList = new ArrayList<>();
        bookNodeDataHashMap = new HashMap<>();
        this.bookNodeDataArrayList.clear();
        bookNodeDataHashMap.clear();

        this.idBookChaptersHashMap = idBookChaptersHashMap;
        this.idChapterSectionsHashMap = idChapterSectionsHashMap;
        this.statisticNodeDataHashMap = statisticNodeDataHashMap;
        this.bookNodeDataArrayList.addAll(bookNodeDataArrayList);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null){
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // A view type of -1, for a missing node or an unknown type, falls to the default and is
        // drawn with the book layout.
        switch (viewType){
            case 0:
                return new WrongQuestionViewHolderOne(layoutInflater.inflate(R.layout.xizhi_wrongquestion_booklist_item_1, null, false));
            case 1:
                return new WrongQuestionViewHolderTwo(layoutInflater.inflate(R.layout.xizhi_wrongquestion_booklist_item_2, null, false));
            case 2:
                return new WrongQuestionViewHolderThree(layoutInflater.inflate(R.layout.xizhi_wrongquestion_booklist_item_3, null, false));
            default:
                return new WrongQuestionViewHolderOne(layoutInflater.inflate(R.layout.xizhi_wrongquestion_booklist_item_1, null, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast below relies on every holder from onCreateViewHolder extending
        // WrongQuestionBookListBaseViewHolder.
        WQBookNodeData bookNodeData = bookNodeDataArrayList.get(position);
        WQStatisticNodeData statisticNodeData = statisticNodeDataHashMap.get(bookNodeData.getId());
        int count = 0;
        // Example: with error_num 10 and revised_num 4, the row shows 10 when isCheck is true and
        // 6 when it is false.
        if (null != statisticNodeData){
            // 已订正 or 待完成
            count = isCheck ? statisticNodeData.getError_num() : (statisticNodeData.getError_num() - statisticNodeData.getRevised_num());
        }
        ((WrongQuestionBookListBaseViewHolder)holder).onBindData(bookNodeData, count, position, WrongQuestionBookListAdapter.this);
    }

    @Override
    public int getItemCount() {
        return bookNodeDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps node type "book", "chapter" and "section" to 0, 1 and 2; a null node or an empty or
        // other type gives -1.
        WQBookNodeData bookNodeData = bookNodeDataArrayList.get(position);
        if (null == bookNodeData){
            return -1;
        }
        String type = bookNodeData.getType();
        if (!TextUtils.isEmpty(type)){
            switch (type){
                case "book": return 0;
                case "chapter": return 1;
                case "section": return 2;
            }
        }
        return -1;
    }

    @Override
    public void onItemSelected(WQBookNodeData bookNodeData, String id, int position, String type) {
        // A new id highlights that row, un-highlights the old selection and records the new one. A
        // repeat click on the selected id skips the repaint but still reports ids and re-records
        // the node.
        if (!id.equals(selectedId)){
            // Here the map holds only the old selection, so updateBookNode falls back to the node
            // at position.
            updateBookNode(id, position, true);
            notifyItemChanged(position);

            if (!TextUtils.isEmpty(selectedId) && selectedPosition >= 0){
                // The old node is found through the map rather than selectedPosition, which is
                // stale if rows above it were inserted or removed since.
                updateBookNode(selectedId, selectedPosition, false);
                WQBookNodeData endbookNodeData = bookNodeDataHashMap.get(selectedId);
                // Refreshes the old node at whatever row it now sits on, if it is still shown.
                int endPosition = null != endbookNodeData ? bookNodeDataArrayList.indexOf(endbookNodeData) : -1;
                if (endPosition >= 0){
                    notifyItemChanged(endPosition);
                }
            }

            selectedId = id;
            selectedPosition = position;
        }

        // By now selectedId equals id in both branches, and selectID reports it.
        selectID(bookNodeData, type);
        addItemRecordSelectedNode(id, position);
    }

    /**
     * 添加对应选中的教材/章/节点
     * @param id
     * @param position
     */
    private void addItemRecordSelectedNode(String id, int position) {
        if (null != bookNodeDataHashMap){
            // Clearing first keeps the map at one entry, the latest selection, which
            // updateBookNode later finds to un-highlight it.
            bookNodeDataHashMap.clear();
            bookNodeDataHashMap.put(id, bookNodeDataArrayList.get(position));
        }
    }

    /**
     * 选定对应选中的教材/章/节id
     */
    private void selectID(WQBookNodeData bookNodeData, String type) {
        // Reports ids from the node: a book gives (id, null, null), a chapter (its book id, id,
        // null) and a section (book id, chapter id, id). Nothing is reported without a listener or
        // for another type.
        if (null != onIDSelectedListener && !TextUtils.isEmpty(type)){
            switch (type){
                case "book":
                    onIDSelectedListener.onIDSelected(selectedId, null, null);
                    break;
                case "chapter":
                    onIDSelectedListener.onIDSelected(bookNodeData.getBookId(), selectedId, null);
                    break;
                case "section":
                    onIDSelectedListener.onIDSelected(bookNodeData.getBookId(), bookNodeData.getChapterId(), selectedId);
                    break;
            }
        }
    }

    /**
     * The node's icon resource doubles as its expand state: the collapse icon means its children
     * are in the list, so a click removes them and sets the expand icon, while any other icon adds
     * them and sets the collapse icon. position was captured at bind time and stays valid because
     * every insert or removal calls notifyDataSetChanged, which rebinds all rows.
     */
    @Override
    public void onIconClick(String id, int position, String type) {
        // 小节无icon
        if ("book".equals(type) || "chapter".equals(type)){
            WQBookNodeData bookNodeData = bookNodeDataArrayList.get(position);
            if (bookNodeData.getIconResId() == R.mipmap.xizhi_wrongquestion_icon_collapse){
                bookNodeData.setIconResId(R.mipmap.xizhi_wrongquestion_icon_expand);
                if ("book".equals(type)){
                    deleteItems(idBookChaptersHashMap.get(id), position);
                } else {
                    deleteItems(idChapterSectionsHashMap.get(id), position);
                }
            } else {
                bookNodeData.setIconResId(R.mipmap.xizhi_wrongquestion_icon_collapse);
                if ("book".equals(type)){
                    addItems(idBookChaptersHashMap.get(id), position);
                } else {
                    addItems(idChapterSectionsHashMap.get(id), position);
                }
            }
        }
    }

    /**
     * 删除子项
     * @param bookNodeDataList
     * @param position
     */
    private void deleteItems(ArrayList<WQBookNodeData> bookNodeDataList, int position) {
        if (null != bookNodeDataList){
            // Each removal shifts later rows up, so every child is removed at the same index just
            // after the parent. Example: rows [book, A, a1, a2, B] with A expanded; removing at 1
            // drops A, then its two sections, then B, leaving [book].
            int temPosition = position + 1;
            for (int i = 0, len = bookNodeDataList.size(); i < len; i++) {
                WQBookNodeData bookNodeData = bookNodeDataList.get(i);

                bookNodeDataArrayList.remove(temPosition);
                if ("chapter".equals(bookNodeData.getType())){
                    // An expanded chapter's sections follow it directly, so they are removed as
                    // well and the chapter is marked collapsed for when its book is expanded
                    // again.
                    if(bookNodeData.getIconResId() == R.mipmap.xizhi_wrongquestion_icon_collapse){
                        bookNodeData.setIconResId(R.mipmap.xizhi_wrongquestion_icon_expand);
                        ArrayList<WQBookNodeData> sectionDataList = idChapterSectionsHashMap.get(bookNodeData.getId());
                        if (null != sectionDataList){
                            for (int j = 0, size = sectionDataList.size(); j < size; j++) {
                                bookNodeDataArrayList.remove(temPosition);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 添加子项
     * @param bookNodeDataList
     * @param position
     */
    private void addItems(ArrayList<WQBookNodeData> bookNodeDataList, int position) {
        if (null != bookNodeDataList){
            int temPosition = position + 1;
            for (int i = 0, len = bookNodeDataList.size(); i < len; i++) {
                // Children keep their order: for a parent at row 3 with two children, they go to
                // rows 4 and 5. Only direct children are inserted, not the sections of inserted
                // chapters.
                bookNodeDataArrayList.add(temPosition+i, bookNodeDataList.get(i));
            }
            notifyDataSetChanged();
        }
    }


    /**
     * 更新子项状态
     * @param id
     * @param position
     * @param selected
     */
    private void updateBookNode(String id, int position, boolean selected) {
        // Uses the node stored for id in the selection map first, since position may be stale, and
        // falls back to the row at position. Selected nodes get highlight colours, and sections
        // also get a different dot drawable; holders apply these at the next bind.
        if (null != bookNodeDataHashMap){
            WQBookNodeData bookNodeData;
            if (null != bookNodeDataHashMap.get(id)){
                bookNodeData = bookNodeDataHashMap.get(id);
            } else {
                bookNodeData = bookNodeDataArrayList.get(position);
            }
            if (null != bookNodeData){
                String type = bookNodeData.getType();
                bookNodeData.setSelected(selected);
                if (selected){
                    bookNodeData.setNameColResId(R.color.xizhi_4DB1AD);
                    bookNodeData.setTotalNumColResId(R.color.xizhi_57CAC6);
                    // 节点
                    if ("section".equals(type)){
                        bookNodeData.setIconDrawableResId(R.drawable.xizhi_wrongquestion_bg_dot_57cac6_s_5);
                    }
                } else {
                    bookNodeData.setNameColResId(R.color.xizhi_3B4664);
                    bookNodeData.setTotalNumColResId(R.color.xizhi_B3B5C5);
                    if ("section".equals(type)){
                        bookNodeData.setIconDrawableResId(R.drawable.xizhi_wrongquestion_bg_dot_818599_s_5);
                    }
                }
            }
        }
    }

    /**
     * Without a listener, selections still repaint but no ids are reported.
     */
    public void setOnIDSelectedListener(OnIDSelectedListener onIDSelectedListener) {
        this.onIDSelectedListener = onIDSelectedListener;
    }


}
