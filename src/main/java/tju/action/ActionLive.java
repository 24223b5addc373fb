/*
 * Holds the current display mode and one up/down flag per view type, each flag starting at 1 and
 * the mode at 7. Every field is static, so all instances share one state through their getters and
 * setters. MatrixState reads Models directly to choose which angle to accumulate and which view
 * and model matrices to combine.
 */
package tju.action;

public class ActionLive {

	public static int SPLITE_2_DOWN = 1;
	public static int SPLITE_4_DOWN = 1;
	public static int BOWL_DOWN = 1;
	public static int C_DOWN = 1;
	public static int F_DOWN = 1;
	public static int OC_DOWN = 1;
	 
	public static int Models = 7;     
	                          
								/*
									* 1:  软件准备模式
									* 2:  平模;  分割为2  正常模式
									* 3:  平模;  分割为4
									* 4:  全景碗模式  
									* 5: 圆柱模式
									* 6: 90°鱼眼
									* 7: 默认模式 (培训)
									* 8: 2+4 正常模式(培训)
									* 9: 拼接模式(培训)
								*/
	
	public boolean checkModel(int models,boolean inSetup){
		// True only when the mode matches and inSetup is false.
		if(Models==models&&!inSetup){
			return true;
		}
		return false;
	}
	
	/**
	 * No range check is made: any int is stored, and MatrixState treats a mode it has no branch
	 * for like its default case.
	 */
	public void setModel(int models){
		Models = models;
	}
	
	public int getModel(){
		return Models;
	}

	public int getBOWLUD() {
		return BOWL_DOWN;
	}

	public void setBOWLUD(int BOWL_DOWN) {
		ActionLive.BOWL_DOWN = BOWL_DOWN;
	}
	
	public int get4UD(){
		return SPLITE_4_DOWN;
	}
	
	public void set4UD(int SPLITE_4_DOWN){
		ActionLive.SPLITE_4_DOWN = SPLITE_4_DOWN;
	}
	
	public int get2UD(){
		return SPLITE_2_DOWN;
	}
	
	public void set2UD(int SPLITE_2_DOWN){
		ActionLive.SPLITE_2_DOWN = SPLITE_2_DOWN;
	}
	
	public int getCUD(){
		return C_DOWN;
	}
	
	public void setCUD(int C_DOWN){
		ActionLive.C_DOWN = C_DOWN;
	}
	
	public int getOCUD(){
		return OC_DOWN;
	}
	
	/**
	 * The parameter name differs from the field, but the value is still written to OC_DOWN.
	 */
	public void setOCUD(int O_DOWN){
		ActionLive.OC_DOWN = O_DOWN;
	}
	
	public int getSFUD(){
		return F_DOWN;
	}
	
	public void setSFUD(int F_DOWN){
		ActionLive.F_DOWN = F_DOWN;
	}

	
}
