/*
 * Mutable holder for one disease record. It has text fields for identity, names, summary, causes,
 * prevention, treatment, examinations, complications, spelling, affected group, body part and a
 * commonness flag, each with a plain getter and setter. The class has no constructor arguments and
 * no logic. Every field starts null, so a partly filled object returns null from the getters it
 * was never given.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * Nothing here fills this object from a cursor or map; whoever builds it must call each setter.
 */
public class DiseaseInfo {

    /**
     * The ID is text, so two IDs are equal only when their strings match exactly.
     */
    private String diseaseId;
    private String diseaseName;
    //别名
    private String diseaseOtherName;

    /**
     * Stored as given; no path or format is checked.
     */
    private String diseaseLogo;
    
    /**
     * Like every field here, it may be null or empty, and no default is supplied.
     */
    private String diseaseSummary;
    //常见病例  
    private String diseaseCase;
    //病理
    private String diseaseDescription;
  
    //食安处
    private String diseaseFoodSafe;
    
    
    /**
     * The setter replaces the old value outright; there is no merging or appending.
     */
    private String diseasePrevention;
    
    /**
     * Kept as one String, however long the text is.
     */
    private String diseaseTreatment;
    //检查描述
    private String diseaseExamDescription;
    
    //鉴别诊断
    private String diseaseDifferentialDiagosis;
    //并发症 
    private String diseaseComplication;
    
    //拼音缩写
    private String diseaseSpell;
    
    /**
     * Held as free text; no set of allowed values is enforced.
     */
    private String diseaseInfectiousness;
    //发病人群
    private String diseasePronePopultion;
    //出现部位
    private String diseasePart;
    //是否是常见病 1：常见
    private String diseaseISCommon;
    
    
    /**
     * Returns null until setDiseaseId has been called.
     */
    public String getDiseaseId() {
        return diseaseId;
    }
    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }
    public String getDiseaseName() {
        return diseaseName;
    }
    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }
    public String getDiseaseOtherName() {
        return diseaseOtherName;
    }
    public void setDiseaseOtherName(String diseaseOtherName) {
        this.diseaseOtherName = diseaseOtherName;
    }
    public String getDiseaseLogo() {
        return diseaseLogo;
    }
    public void setDiseaseLogo(String diseaseLogo) {
        this.diseaseLogo = diseaseLogo;
    }
    public String getDiseaseSummary() {
        return diseaseSummary;
    }
    public void setDiseaseSummary(String diseaseSummary) {
        this.diseaseSummary = diseaseSummary;
    }
    public String getDiseaseCase() {
        return diseaseCase;
    }
    public void setDiseaseCase(String diseaseCase) {
        this.diseaseCase = diseaseCase;
    }
    public String getDiseaseDescription() {
        return diseaseDescription;
    }
    public void setDiseaseDescription(String diseaseDescription) {
        this.diseaseDescription = diseaseDescription;
    }
   
    public String getDiseaseFoodSafe() {
        return diseaseFoodSafe;
    }
    public void setDiseaseFoodSafe(String diseaseFoodSafe) {
        this.diseaseFoodSafe = diseaseFoodSafe;
    }
   
    public String getDiseasePrevention() {
        return diseasePrevention;
    }
    public void setDiseasePrevention(String diseasePrevention) {
        this.diseasePrevention = diseasePrevention;
    }
   
    public String getDiseaseTreatment() {
        return diseaseTreatment;
    }
    public void setDiseaseTreatment(String diseaseTreatment) {
        this.diseaseTreatment = diseaseTreatment;
    }
   
    public String getDiseaseExamDescription() {
        return diseaseExamDescription;
    }
    public void setDiseaseExamDescription(String diseaseExamDescription) {
        this.diseaseExamDescription = diseaseExamDescription;
    }
   
    public String getDiseaseDifferentialDiagosis() {
        return diseaseDifferentialDiagosis;
    }
    public void setDiseaseDifferentialDiagosis(String diseaseDifferentialDiagosis) {
        this.diseaseDifferentialDiagosis = diseaseDifferentialDiagosis;
    }
   
    public String getDiseaseComplication() {
        return diseaseComplication;
    }
    public void setDiseaseComplication(String diseaseComplication) {
        this.diseaseComplication = diseaseComplication;
    }
    public String getDiseaseSpell() {
        return diseaseSpell;
    }
    public void setDiseaseSpell(String diseaseSpell) {
        this.diseaseSpell = diseaseSpell;
    }
    public String getDiseaseInfectiousness() {
        return diseaseInfectiousness;
    }
    public void setDiseaseInfectiousness(String diseaseInfectiousness) {
        this.diseaseInfectiousness = diseaseInfectiousness;
    }
    /**
     * Returns whatever string was set; no group value is checked here.
     */
    public String getDiseasePronePopultion() {
        return diseasePronePopultion;
    }
    public void setDiseasePronePopultion(String diseasePronePopultion) {
        this.diseasePronePopultion = diseasePronePopultion;
    }
    public String getDiseasePart() {
        return diseasePart;
    }
    public void setDiseasePart(String diseasePart) {
        this.diseasePart = diseasePart;
    }
    /**
     * Per the field note, 1 marks a common disease. The value is only stored, so any other string,
     * including null, passes through unchanged, and callers must compare against the text 1.
     */
    public String getDiseaseISCommon() {
        return diseaseISCommon;
    }
    /**
     * Accepts any string; nothing limits it to 1 or another flag value.
     */
    public void setDiseaseISCommon(String diseaseISCommon) {
        this.diseaseISCommon = diseaseISCommon;
    }
}
