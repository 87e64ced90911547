package com.lantara.xizhi_homework.data.dto;

import java.util.List;

/**
 * The analysis of an answered question (GET /homework/question/{qhid}/analysis/, or of a wrong question): the question, the answer given and the right one, its pattern, the solving steps, whether it can be taught (1) and whether teaching is recommended (0).
 */
public class AnalysisData {
    private String question_history_id;
    private QuestionDto question;
    private String[] answer;
    private String[] result;
    private Pattern pattern;
    private List<AnalysisDto> analysis;
    private int teachable;
    private int recommend;
    private CorpusData corpus;

    public String getQuestion_history_id() {
        return question_history_id;
    }

    public QuestionDto getQuestion() {
        return question;
    }

    public void setQuestion(QuestionDto question) {
        this.question = question;
    }

    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public List<AnalysisDto> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(List<AnalysisDto> analysis) {
        this.analysis = analysis;
    }

    public int getTeachable() {
        return teachable;
    }

    public void setTeachable(int teachable) {
        this.teachable = teachable;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public CorpusData getCorpus() {
        return corpus;
    }

    public void setCorpus(CorpusData corpus) {
        this.corpus = corpus;
    }

    /** The question pattern. */
    public static class Pattern {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
