package com.wellarix.smartpregnancy.entity.jnibean;

/**
 * The cycle algorithm's overall verdict on the BBT series: normal ovulation, pregnant, suspected
 * pregnancy, ovulation problem, corpus luteum rising slowly (concentration) or weak (function),
 * each 1 when it holds, and the measured cycle length in days (mensCyc).
 */
public class TotalStatus {

    private int normalOvu;
    private int pregnant;
    private int pregnantSUspected;
    private int ovuProblem;
    private int corpusConcentration;
    private int corpusFunction;
    private int mensCyc;

    public int getNormalOvu() {
        return normalOvu;
    }

    public void setNormalOvu(int normalOvu) {
        this.normalOvu = normalOvu;
    }

    public int getPregnant() {
        return pregnant;
    }

    public void setPregnant(int pregnant) {
        this.pregnant = pregnant;
    }

    public int getPregnantSUspected() {
        return pregnantSUspected;
    }

    public void setPregnantSUspected(int pregnantSUspected) {
        this.pregnantSUspected = pregnantSUspected;
    }

    public int getOvuProblem() {
        return ovuProblem;
    }

    public void setOvuProblem(int ovuProblem) {
        this.ovuProblem = ovuProblem;
    }

    public int getCorpusConcentration() {
        return corpusConcentration;
    }

    public void setCorpusConcentration(int corpusConcentration) {
        this.corpusConcentration = corpusConcentration;
    }

    public int getCorpusFunction() {
        return corpusFunction;
    }

    public void setCorpusFunction(int corpusFunction) {
        this.corpusFunction = corpusFunction;
    }

    public int getMensCyc() {
        return mensCyc;
    }

    public void setMensCyc(int mensCyc) {
        this.mensCyc = mensCyc;
    }
}
