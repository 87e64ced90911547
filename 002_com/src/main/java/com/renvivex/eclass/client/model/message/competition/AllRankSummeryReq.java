package com.renvivex.eclass.client.model.message.competition;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.util.List;

public class AllRankSummeryReq extends CommandMessage {
    private List<RankItem> ranks;

    public List<RankItem> getRanks() {
        return ranks;
    }

    public void setRanks(List<RankItem> ranks) {
        this.ranks = ranks;
    }
}
