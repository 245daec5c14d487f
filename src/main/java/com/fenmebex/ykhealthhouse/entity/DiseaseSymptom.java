/*
 * Links one disease ID to one symptom ID and gives the link its own ID. All three are Strings with
 * plain getters and setters and no checks.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * 疾病与症状关联
 */
public class DiseaseSymptom {

    //疾病ID
    private String diseaseid;
    //症状ID
    private String symptom_id;
    //对应ID
    private String disease_symptom_id;
    /**
     * Returns null until the setter is called; no link between the three IDs is enforced.
     */
    public String getDiseaseid() {
        return diseaseid;
    }
    public void setDiseaseid(String diseaseid) {
        this.diseaseid = diseaseid;
    }
    public String getSymptom_id() {
        return symptom_id;
    }
    public void setSymptom_id(String symptom_id) {
        this.symptom_id = symptom_id;
    }
    public String getDisease_symptom_id() {
        return disease_symptom_id;
    }
    public void setDisease_symptom_id(String disease_symptom_id) {
        this.disease_symptom_id = disease_symptom_id;
    }
    
}
