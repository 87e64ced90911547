package com.renvivex.eclass.client.model.message.competition;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.util.List;

public class InTimeRankReq extends CommandMessage {
    private List<RankItem> rank;

    public List<RankItem> getRank() {
        return rank;
    }

    public void setRank(List<RankItem> rank) {
        this.rank = rank;
    }
}
