/*
 * Holds one symptom record: an ID, a name, and text fields for summary, signs, body part, common
 * cases, typical symptoms, differential diagnosis, prevention and spelling. Each field is a String
 * with a matching getter and setter. Nothing is checked, converted or computed.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * Every field starts as null and stays null until its setter is called, so callers must expect
 * null from any getter.
 */
public class DisSymptomInfo {

    /**
     * Kept as a String, so IDs compare as text; for example, 10 sorts before 9.
     */
    private String symptomId;
    /**
     * The setters accept any value, including null and empty text.
     */
    private String symptomName;
    //一般描述
    private String symptomSunmary;
    //体征
    private String symptomDescript;
    //出现部位
    private String symptomPart;
    //常见病例 
    private String symptomCase;
    //典型症状
    private String symptomLog;
    //鉴别诊断
    private String symptomDiagosis;
    //预防
    private String symptomPrevention;
    //拼音缩写
    private String symptomSpell;
    /**
     * Getters return the stored reference as is, with no copy or default.
     */
    public String getSymptomName() {
        return symptomName;
    }
    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }
    public String getSymptomSunmary() {
        return symptomSunmary;
    }
    public void setSymptomSunmary(String symptomSunmary) {
        this.symptomSunmary = symptomSunmary;
    }
    public String getSymptomPart() {
        return symptomPart;
    }
    public void setSymptomPart(String symptomPart) {
        this.symptomPart = symptomPart;
    }
    public String getSymptomCase() {
        return symptomCase;
    }
    public void setSymptomCase(String symptomCase) {
        this.symptomCase = symptomCase;
    }
    public String getSymptomLog() {
        return symptomLog;
    }
    public void setSymptomLog(String symptomLog) {
        this.symptomLog = symptomLog;
    }
    public String getSymptomDescript() {
        return symptomDescript;
    }
    public void setSymptomDescript(String symptomDescript) {
        this.symptomDescript = symptomDescript;
    }
    
    public String getSymptomDiagosis() {
        return symptomDiagosis;
    }
    public void setSymptomDiagosis(String symptomDiagosis) {
        this.symptomDiagosis = symptomDiagosis;
    }
    public String getSymptomPrevention() {
        return symptomPrevention;
    }
    public void setSymptomPrevention(String symptomPrevention) {
        this.symptomPrevention = symptomPrevention;
    }
    public String getSymptomSpell() {
        return symptomSpell;
    }
    public void setSymptomSpell(String symptomSpell) {
        this.symptomSpell = symptomSpell;
    }
    public String getSymptomId() {
        return symptomId;
    }
    public void setSymptomId(String symptomId) {
        this.symptomId = symptomId;
    }
    
}
