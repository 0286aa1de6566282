/*
 * Holds one user's profile values for display: name, grade, VIP level, follow and share counts,
 * city, brief, avatar and ID. toString prints every field for logging.
 */
package com.melvilor.disk99.entity;

public class MineInfo 
{
    public String userName;
    
    public String userGrade;
    
    public String gradeNumber;
    
    public long gradeVip;//VIP等级
    
    public long attentionNumber;
    
    public String LocationCity;
    
    public String briefDetails;
    
    /**
     * This is a String here, unlike the Bitmap headImage fields in the other entity classes.
     */
    public String headImage;
    
    public long userID;
    
    public long shareNumber;
    
    

	@Override
	public String toString() 
	{
		return "MineInfo [userName=" + userName + ", userGrade=" + userGrade
				+ ", gradeNumber=" + gradeNumber + ", gradeVip=" + gradeVip
				+ ", attentionNumber=" + attentionNumber + ", LocationCity="
				+ LocationCity + ", briefDetails=" + briefDetails
				+ ", headImage=" + headImage + ", userID=" + userID
				+ ", shareNumber=" + shareNumber + "]";
	}
    
    
}
