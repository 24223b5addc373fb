/*
 * Keeps all matrices for drawing as shared static arrays: a model matrix rebuilt from accumulated
 * rotation angles, up to four look-at view matrices, and orthographic and perspective projections.
 * Callers set a camera and the perspective projection, apply rotations through setRotateY,
 * setRotateZ, setRotate or setAutoRotate, then call getFinalMatrix. That call chooses its view and
 * model pair from ActionLive.Models and from VPN or VPN4, so the viewport index in effect at the
 * moment of the call decides which matrices come back. The UD helpers rebuild view matrices with
 * the up vector's Y set to a FLAG of 1 or -1.
 */
package tju.action;

import android.opengl.Matrix;

public class MatrixState {
	
    private static float[] mProjMatrix = new float[16];//4x4矩阵 投影用
    /**
     * Perspective projection that getFinalMatrix applies as its last step.
     */
    private static float[] mfProjMatrix=new float[16];
    /**
     * Main view matrix, used for viewport 0 in modes 2 and 3 and by every other mode.
     */
    private static float[] mVMatrix = new float[16];//摄像机位置朝向9参数矩阵
    /**
     * View for the second viewport (VPN 1 in mode 2, VPN4 1 in mode 3); set2Camera and set2UD also
     * rewrite it.
     */
    private static float[] mVMatrix2 = new float[16];//摄像机位置朝向9参数矩阵
    /**
     * Third and fourth viewport views, read only in mode 3 when VPN4 is 2 or 3.
     */
    private static float[] mVMatrix3 = new float[16];//摄像机位置朝向9参数矩阵
    private static float[] mVMatrix4 = new float[16];//摄像机位置朝向9参数矩阵
    /**
     * Model matrix; most rotate methods reset it to identity and rebuild it from an accumulated
     * angle, rather than composing a new rotation onto the previous frame's result.
     */
    private static float[] mtMatrix = new float[16];
 	/**
 	 * Model matrices for viewports 1 to 3 of mode 3, each rotated by its own DeltaX_4_n angle.
 	 */
 	private static float[] mtMatrixS1 = new float[16];
    private static float[] mtMatrixS2 = new float[16];
    private static float[] mtMatrixS3 = new float[16];
    //第二视图上方向的符号(1 或 -1)
    private static int S2=1;
    
    public static boolean isSplite2=false;
    
    /**
     * Viewport selector for mode 2: 0 pairs mVMatrix with mtMatrix, 1 pairs mVMatrix2 with
     * mtMatrix.
     */
    public static int VPN=0;
    public static int AREA=0;
    /**
     * Viewport selector for mode 3, pairing mVMatrix to mVMatrix4 with mtMatrix and mtMatrixS1 to
     * S3 in that order.
     */
    public static int VPN4=0;
    
    public static boolean isMoving=false;
    
    /**
     * Accumulated Y rotation in degrees for mode 2.
     */
    public static float DeltaX_2 =0;
    
    static{
        // The view and model matrices start as identity; both projection arrays stay all zero
        // until set, so setFProjectFrustum must run before getFinalMatrix returns a usable matrix.
        Matrix.setIdentityM(mtMatrix, 0);
        Matrix.setIdentityM(mVMatrix2, 0);
        Matrix.setIdentityM(mVMatrix3, 0);
        Matrix.setIdentityM(mVMatrix4, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mtMatrixS1, 0);
    	Matrix.setIdentityM(mtMatrixS2, 0);
    	Matrix.setIdentityM(mtMatrixS3, 0);
    }
    /**
     * Resets only the four view matrices; model matrices and accumulated angles keep their values.
     */
    public static void setIdentity(){
    	Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mVMatrix2, 0);
        Matrix.setIdentityM(mVMatrix3, 0);
        Matrix.setIdentityM(mVMatrix4, 0);
    }
    
	/**
	 * Composes onto the current mtMatrix, so the next setRotateY, setRotateZ, setRotate,
	 * setAutoRotate or setStandare call discards the translation.
	 */
	public static void translate(float x,float y,float z)
    {
        Matrix.translateM(mtMatrix, 0, x, y, z);
                       
    }
	
	/**
	 * Like translate, composes onto mtMatrix about any axis; the angle is not added to any DeltaX
	 * field.
	 */
	public static void rotate(float degree,float x,float y,float z){
		Matrix.rotateM(mtMatrix, 0, degree, x, y, z);
	}
	
    /**
     * Adds an X-axis rotation on top of whatever mtMatrix already holds.
     */
    public static void setRotateX(float xAngle)
    {
        Matrix.rotateM(mtMatrix, 0, xAngle, 1, 0, 0); 
    }
   
   /**
    * Accumulated angles in degrees, added to by setRotateY and setRotateZ: DeltaX_B_1 for mode 4,
    * DeltaX_C_1 for mode 5, DeltaX_U for mode 7 and orginXY for mode 8.
    */
   public static float DeltaX_B_1=0;
   public static float DeltaX_C_1=0;
   public static float DeltaX_C_2=0;
   public static float DeltaX_U = 0;
   public static float orginXY =0;
    
   /**
    * Adds DeltaX to the current mode's angle and rebuilds mtMatrix as a pure Y rotation by the new
    * total. Example: mode 2 with DeltaX_2 at 30, setRotateY(5) makes it 35 and mtMatrix a
    * 35-degree Y rotation. For any mode without a branch, mtMatrix ends as identity and no angle
    * changes; mode 3's matrices are rotated by setRotate and setAutoRotate instead.
    */
   public static void setRotateY(float DeltaX)
   {	
	  // The reset comes first so that earlier translate, scale or rotate calls do not carry over.
	  Matrix.setIdentityM(mtMatrix, 0);
	  if(ActionLive.Models==2){
		  DeltaX_2+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_2, 0, 1, 0);
	  }else if(ActionLive.Models==4){
		  DeltaX_B_1+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_B_1, 0, 1, 0);
	  }else if(ActionLive.Models==5){
		  DeltaX_C_1+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_C_1, 0, 1, 0);
	  }else if(ActionLive.Models==6){
		  DeltaX_F+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_F, 0, 1, 0);
	  }
	  else if(ActionLive.Models==7){
		  DeltaX_U+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_U, 0, 1, 0);
	  }
	  else if(ActionLive.Models==8){
		  orginXY+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, orginXY, 0, 1, 0);
	  }
   }
    
   /**
    * Accumulated angle for mode 6; setRotateY can use it above this line because static fields are
    * reached by name inside methods.
    */
   public static float DeltaX_F =0; 
   /**
    * Works like setRotateY but about the Z axis, and it uses the same angle fields, so in modes 4
    * to 7 Y and Z input add to one total. Example: mode 5, setRotateY(10) then setRotateZ(5) gives
    * DeltaX_C_1 15 and a 15-degree Z rotation. Modes 2 and 8 have no branch here and leave
    * identity.
    */
   public static void setRotateZ(float DeltaX)
   {	
	  Matrix.setIdentityM(mtMatrix, 0);
	  if(ActionLive.Models==4){
		  DeltaX_B_1+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_B_1, 0, 0, 1);
	  }else if(ActionLive.Models==5){
		  DeltaX_C_1+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_C_1, 0, 0, 1);
	  }else if(ActionLive.Models==6){
		  DeltaX_F+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_F, 0, 0, 1);
	  }
	  else if(ActionLive.Models==7){
		  DeltaX_U+=DeltaX;
		  Matrix.rotateM(mtMatrix, 0, DeltaX_U, 0, 0, 1);
	  }
   }
   
   /**
    * Clears mtMatrix without touching any accumulated angle, so the next rotate call brings back
    * the old total plus its delta.
    */
   public static void setStandare(){
	   Matrix.setIdentityM(mtMatrix, 0);
   }
   
   /**
    * Accumulated Y angles for the four mode-3 viewports, applied to mtMatrix and mtMatrixS1 to S3
    * in that order.
    */
   public static float DeltaX_4_0 =0;
   public static float DeltaX_4_1 =0;
   public static float DeltaX_4_2 =0;
   public static float DeltaX_4_3 =0;
   /**
    * Adds DeltaX to the angle of the viewport chosen by index 0 to 3, then rebuilds all four model
    * matrices from their totals; an index outside 0 to 3 changes no angle but still rebuilds them.
    */
   public static void setRotate(float DeltaX ,int index){
	   Matrix.setIdentityM(mtMatrix, 0);
 	  Matrix.setIdentityM(mtMatrixS1, 0);
 	  Matrix.setIdentityM(mtMatrixS2, 0);
 	  Matrix.setIdentityM(mtMatrixS3, 0);
	   if(index==0)
 		  DeltaX_4_0+=DeltaX;
 	  else if(index==1)
 		  DeltaX_4_1+=DeltaX;
 	  else if(index==2)
 		  DeltaX_4_2+=DeltaX;
 	  else if(index==3)
 		  DeltaX_4_3+=DeltaX;
	  // All four are rebuilt even when only one angle moved, because each was reset to identity
	  // above.
	  Matrix.rotateM(mtMatrix, 0, DeltaX_4_0, 0, 1, 0);
 	  Matrix.rotateM(mtMatrixS1, 0, DeltaX_4_1, 0, 1, 0);
 	  Matrix.rotateM(mtMatrixS2, 0, DeltaX_4_2, 0, 1, 0);
 	  Matrix.rotateM(mtMatrixS3, 0, DeltaX_4_3, 0, 1, 0);
   }
   
   /**
    * Advances all four viewport angles by the same DeltaX, keeping their offsets; totals 0, 10,
    * 20, 30 with DeltaX 2 become 2, 12, 22, 32.
    */
   public static void setAutoRotate(float DeltaX){
	   Matrix.setIdentityM(mtMatrix, 0);
 	   Matrix.setIdentityM(mtMatrixS1, 0);
 	   Matrix.setIdentityM(mtMatrixS2, 0);
 	   Matrix.setIdentityM(mtMatrixS3, 0);
 	   DeltaX_4_0+=DeltaX;
 	   DeltaX_4_1+=DeltaX;
 	   DeltaX_4_2+=DeltaX;
 	   DeltaX_4_3+=DeltaX;
	   Matrix.rotateM(mtMatrix, 0, DeltaX_4_0, 0, 1, 0);
 	   Matrix.rotateM(mtMatrixS1, 0, DeltaX_4_1, 0, 1, 0);
 	   Matrix.rotateM(mtMatrixS2, 0, DeltaX_4_2, 0, 1, 0);
 	   Matrix.rotateM(mtMatrixS3, 0, DeltaX_4_3, 0, 1, 0);
   }
    
   /**
    * Composes onto mtMatrix, so the next rotate-style reset clears it.
    */
   public static void scale(float xs,float ys,float zs)
   {
	   Matrix.scaleM(mtMatrix, 0, xs, ys, zs);              
   }
   
   /**
    * Writes only mVMatrix, the main viewport's view.
    */
   public static void setCamera(                
           float cx,   //人眼位置的X
           float cy,   //人眼位置的Y
           float cz,   //人眼位置的Z
           float tx,   //人眼球看的点X
           float ty,   //人眼球看的点Y
           float tz,   //人眼球看的点Z
           float upx,  //人眼球的上方向的X
           float upy,  //人眼球的上方向的Y
           float upz   //人眼球的上方向的Z
   ){
	   Matrix.setLookAtM
       (
               mVMatrix,
               0,
               cx, cy, cz,//eyeX eyeY eyeZ           
               tx, ty, tz,//center
               upx, upy, upz
       );
   	}
   
   /**
    * Fills view matrices by the models argument: 1 sets mVMatrix from the arguments; 2 does the
    * same and fixes mVMatrix2 at the origin looking toward (0,-1,1) with up +Y; 3 sets mVMatrix
    * with upz forced to 0 plus origin views toward (0,-1,1), (1,-1,0) and (-1,-1,0). Any other
    * value changes nothing.
    */
   public static void setCamera(                
	           float cx,   //人眼位置的X
	           float cy,   //人眼位置的Y
	           float cz,   //人眼位置的Z
	           float tx,   //人眼球看的点X
	           float ty,   //人眼球看的点Y
	           float tz,   //人眼球看的点Z
	           float upx,  //人眼球的上方向的X
	           float upy,  //人眼球的上方向的Y
	           float upz,   //人眼球的上方向的Z
	           int models
	   ){
	   if(models==1){
		   Matrix.setLookAtM
	       (
	               mVMatrix,
	               0,
	               cx, cy, cz,//eyeX eyeY eyeZ           
	               tx, ty, tz,//center
	               upx, upy, upz
	       );
	   }else if(models==2){
		   Matrix.setLookAtM
	       (
	               mVMatrix,
	               0,
	               cx, cy, cz,//eyeX eyeY eyeZ           
	               tx, ty, tz,//center
	               upx, upy, upz
	       );
		  
		   // The parameters are overwritten so the second view ignores the caller's camera; only
		   // mVMatrix uses the arguments.
		   upx=0;
		   upz = 0;
		   cx=cy=cz=0;
		   tx=0;ty=-1;
		   tz=1;upy= 1;
	           Matrix.setLookAtM
               (
                       mVMatrix2,
                       0,
                       cx, cy, cz,           
                       tx, ty, tz,
                       upx, upy, upz
               );
	   }else if(models==3){ 
		   	// upz is passed as 0 here, unlike the other branches.
		   	Matrix.setLookAtM
		     (
		               mVMatrix,
		              0,
		              cx, cy, cz,//eyeX eyeY eyeZ           
		              tx, ty, tz,//center
		              upx, upy, 0
		     );
			   upx=0;
			   upz = 0;
			   cx=cy=cz=0;
			   tx=0;ty=-1;
			   tz=1;upy= 1;
		           Matrix.setLookAtM
	               (
	                       mVMatrix2,
	                       0,
	                       cx, cy, cz,           
	                       tx, ty, tz,
	                       upx, upy, upz
	               );
		           // Only target X and Z change; the eye stays at the origin and ty stays -1, so
		           // this view looks toward (1,-1,0).
		           tz=0;tx=1;upy=1;
		           Matrix.setLookAtM
	               (
	                       mVMatrix3,
	                       0,
	                       cx, cy, cz,           
	                       tx, ty, tz,
	                       upx, upy, upz
	               );
		           // Mirror of the previous view, looking toward (-1,-1,0).
		           tz=0;tx=-1;upy=1;
			       Matrix.setLookAtM
		               (
		                       mVMatrix4,
		                       0,
		                       cx, cy, cz,           
		                       tx, ty, tz,
		                       upx, upy, upz
		               );
	   }
	  
   	}
   
   
   /**
    * Moves the second viewport's eye to (0,DeltaY,0) and its target by half that, keeping the up
    * sign S2 from set2UD. The look direction is (0,-1,1) scaled by 1+DeltaY/2, so the view only
    * slides: DeltaY 2 gives eye (0,2,0), target (0,0,2), direction (0,-2,2). At DeltaY -2 eye and
    * target coincide.
    */
   public static void set2Camera(float DeltaY){
    	  Matrix.setLookAtM
          (
                 mVMatrix2,
                 0,
                 0,   //人眼位置的X
                 DeltaY,   //人眼位置的Y
                 0,   //人眼位置的Z
                 0,
                 -1+DeltaY/2,   //人眼球看的点Y
                 1+DeltaY/2,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                 1*S2,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
          );
   }

    
    
   
   public static float mDeltaY_B=0;
   /**
    * Sets mVMatrix through setCamera: when is3 is false the eye is at (0,50,200), or (0,30,160)
    * when isB is false, looking at (0,-1,-1); when is3 is true the eye is at the origin. FLAG
    * gives the up Y sign, and values other than 1 or -1 change nothing.
    */
   public static void setBOWLUD(int FLAG,boolean is3,boolean isB){
	   switch(FLAG){
	   case -1:
		   if(!is3){
			   if(isB)
				   setCamera(0, 50, 200, 0, -1, -1, 0, -1, 0, 1);
			   else
				   setCamera(0, 30, 160, 0, -1, -1, 0, -1, 0, 1);
		   }else{
			   setCamera(0, 0, 0, 0, -1, -1, 0, -1, 0);
		   }
       break;
	   case 1:
		   if(!is3)
		   {
			   if(isB)
				   setCamera(0, 50, 200, 0, -1, -1, 0, 1, 0, 1);
			   else
				   setCamera(0, 30, 160, 0, -1, -1, 0, 1, 0, 1);
		   }
		   else{
			   setCamera(0, 0, 0, 0, -1, -1, 0, 1, 0);
		   }
       break;
	   }
   }
   
   
  public static float mDeltaY_C=0;
  /**
   * Sets mVMatrix for the C view: when is3 is false the eye is at (0,FLAG*100,300) looking at the
   * origin; when is3 is true it sits at the origin looking toward (0,-1,-1). The up Y sign follows
   * FLAG, and other FLAG values change nothing.
   */
  public static void setCUD(int FLAG,boolean is3){
	   switch(FLAG){
	   case -1:
		   if(!is3){
			   setCamera(
	               0,   //人眼位置的X
	               -100,   //人眼位置的Y
	               300,   //人眼位置的Z
	               0,   //人眼球看的点X
	               0,   //人眼球看的点Y
	               0,   //人眼球看的点Z
	               0,  //人眼球的上方向的X
	               -1,  //人眼球的上方向的Y
	               0   //人眼球的上方向的Z
	           );}else{
        	   setCamera(
                   0,0,0,
                   0,   //人眼球看的点X
                   -1,   //人眼球看的点Y
                   -1,   //人眼球看的点Z
                   0,  //人眼球的上方向的X
                   -1,  //人眼球的上方向的Y
                   0   //人眼球的上方向的Z
               );
           }
       break;
	   case 1:
		   if(!is3){
    	   setCamera(
                0,   //人眼位置的X
                100,   //人眼位置的Y
                300,   //人眼位置的Z
                0,   //人眼球看的点X
                0,   //人眼球看的点Y
                0,   //人眼球看的点Z
                0,  //人眼球的上方向的X
                1,  //人眼球的上方向的Y
                0   //人眼球的上方向的Z
            );}
		   else{
			   setCamera(
                   0,0,0,
                   0,   //人眼球看的点X
                   -1,   //人眼球看的点Y
                   -1,   //人眼球看的点Z
                   0,  //人眼球的上方向的X
                   1,  //人眼球的上方向的Y
                   0   //人眼球的上方向的Z
               );
		   }
       break;
	   }
  }
   
	public static float mDeltaY_F=0;
	public static float mDeltaY_U=0;
	/**
	 * Acts only when is3 is true, pointing mVMatrix from the origin toward (0,-1,-1) with up Y
	 * equal to FLAG; when is3 is false no matrix changes.
	 */
	public static void setOCUD(int FLAG,boolean is3){
	   if(is3){
		   switch(FLAG){
		   case -1:
	        	   setCamera(
	                   0,0,0,
	                   0,   //人眼球看的点X
	                   -1,   //人眼球看的点Y
	                   -1,   //人眼球看的点Z
	                   0,  //人眼球的上方向的X
	                   -1,  //人眼球的上方向的Y
	                   0   //人眼球的上方向的Z
	               );
		       break;
		   case 1:
				   setCamera(
	                   0,0,0,
	                   0,   //人眼球看的点X
	                   -1,   //人眼球看的点Y
	                   -1,   //人眼球看的点Z
	                   0,  //人眼球的上方向的X
	                   1,  //人眼球的上方向的Y
	                   0   //人眼球的上方向的Z
	               );
		       break;
		   }
	   }
	}
   
   
   /**
    * Sets both mode-2 views at the origin, mVMatrix toward (0,-1,-1) and mVMatrix2 toward
    * (0,-1,1), with up Y equal to FLAG. FLAG is then stored in S2 so later set2Camera calls keep
    * that up sign; S2 is assigned for any FLAG, even one the switch ignores.
    */
   public static void set2UD(int FLAG){
   	switch(FLAG){
   	case -1:
		   Matrix.setLookAtM(
		                 mVMatrix,
		                 0,
		                 0,   //人眼位置的X
		                 0,   //人眼位置的Y
		                 0,   //人眼位置的Z
		                 0,   //人眼球看的点X
		                 -1,   //人眼球看的点Y
		                 -1,   //人眼球看的点Z
		                 0,  //人眼球的上方向的X
		                -1,  //人眼球的上方向的Y
		                 0   //人眼球的上方向的Z
		             );
		   Matrix.setLookAtM(
                 mVMatrix2,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 0,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 1,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                -1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
       break;
	   case 1:
		   Matrix.setLookAtM(
                 mVMatrix,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 0,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 -1,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                 1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
             );
   		Matrix.setLookAtM(
                mVMatrix2,
                0,
                0,   //人眼位置的X
                0,   //人眼位置的Y
                0,   //人眼位置的Z
                0,   //人眼球看的点X
                -1,   //人眼球看的点Y
                1,   //人眼球看的点Z
                0,  //人眼球的上方向的X
                1,  //人眼球的上方向的Y
                0   //人眼球的上方向的Z
            );
   		break;
   	}
   	S2=FLAG;
   }
   /**
    * Rebuilds all four mode-3 views from the origin, looking toward (0,-1,-1), (0,-1,1), (1,-1,0)
    * and (-1,-1,0), with up Y equal to FLAG. Unlike set2UD it leaves S2 alone, and other FLAG
    * values change nothing.
    */
   public static void set4UD(int FLAG){
   	switch(FLAG){
   	case -1:
		   Matrix.setLookAtM(
		                 mVMatrix,
		                 0,
		                 0,   //人眼位置的X
		                 0,   //人眼位置的Y
		                 0,   //人眼位置的Z
		                 0,   //人眼球看的点X
		                 -1,   //人眼球看的点Y
		                 -1,   //人眼球看的点Z
		                 0,  //人眼球的上方向的X
		                -1,  //人眼球的上方向的Y
		                 0   //人眼球的上方向的Z
		             );
		   Matrix.setLookAtM(
                 mVMatrix2,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 0,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 1,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                -1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
		   Matrix.setLookAtM(
                 mVMatrix3,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 1,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 0,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                -1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
		   Matrix.setLookAtM(
                 mVMatrix4,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 -1,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 0,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                -1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
   		 
   	break;
   	case 1:
		   Matrix.setLookAtM(
                 mVMatrix,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 0,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 -1,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                 1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
             );
   		Matrix.setLookAtM(
                mVMatrix2,
                0,
                0,   //人眼位置的X
                0,   //人眼位置的Y
                0,   //人眼位置的Z
                0,   //人眼球看的点X
                -1,   //人眼球看的点Y
                1,   //人眼球看的点Z
                0,  //人眼球的上方向的X
                1,  //人眼球的上方向的Y
                0   //人眼球的上方向的Z
            );
		   Matrix.setLookAtM(
                 mVMatrix3,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 1,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 0,   //人眼球看的点Z
                   0,  //人眼球的上方向的X
                 1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
		   Matrix.setLookAtM(
                 mVMatrix4,
                 0,
                 0,   //人眼位置的X
                 0,   //人眼位置的Y
                 0,   //人眼位置的Z
                 -1,   //人眼球看的点X
                 -1,   //人眼球看的点Y
                 0,   //人眼球看的点Z
                 0,  //人眼球的上方向的X
                 1,  //人眼球的上方向的Y
                 0   //人眼球的上方向的Z
            );
   		break;
   	}
   }
   
   public static void setProjectFrustum//系统自带快速设置正交投影矩阵的方法  
   (  
           float left, 	//near面的left  
           float right,      //near面的right  
           float bottom,     //near面的bottom  
           float top,        //near面的top  
           float near,       //near面距离  
           float far         //far面距离    
   ){                   
	   Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
   	} 
   
   /**
    * Fills mfProjMatrix, the projection getFinalMatrix applies; until this runs that array is all
    * zero, and so is every matrix getFinalMatrix returns.
    */
   public static void setFProjectFrustum//系统自带快速设置透视投影矩阵的方法  
   (  
           float left, 	//near面的left  
           float right,      //near面的right  
           float bottom,     //near面的bottom  
           float top,        //near面的top  
           float near,       //near面距离  
           float far         //far面距离    
   ){                   
       Matrix.frustumM(mfProjMatrix, 0, left, right, bottom, top, near, far);
   } 
   
   public static float port=0;
   
   public static float port4W=0;
   public static float port4H=0;
   
   /**
    * Reused output buffer: getFinalMatrix returns this same array each time, so a kept reference
    * is overwritten by the next call.
    */
   private static float[] mMVPMatrix = new float[16];
   /**
    * Computes projection times view times model for the active viewport: in mode 2 VPN picks
    * mVMatrix or mVMatrix2 with mtMatrix; in mode 3 VPN4 picks one of four view and model pairs;
    * every other mode uses mVMatrix with mtMatrix.
    */
   public static float[] getFinalMatrix(){
	
  	   if(ActionLive.Models==2)
  	   {
  		 if (VPN == 0) {
  			 
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mtMatrix, 0);
	        } else if (VPN == 1) {
	        	
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix2, 0, mtMatrix, 0);
	        	
	        }
  	   }
  	  else if(ActionLive.Models==3)
  	   {
  		 if (VPN4 == 0) {
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mtMatrix, 0);
	        } else if (VPN4 == 1) {
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix2, 0, mtMatrixS1, 0);
	        	
	        }
	        else if(VPN4==2)
	        {
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix3, 0, mtMatrixS2, 0);
	        }else if(VPN4==3)
	        {
	        	Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix4, 0, mtMatrixS3, 0);
	        }
  	   }else{
  		   Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mtMatrix, 0);
  	   }
  	 
 	  // The clone is needed because Matrix.multiplyMM gives undefined results when the output
 	  // array overlaps an input.
 	  Matrix.multiplyMM(mMVPMatrix, 0, mfProjMatrix, 0, mMVPMatrix.clone(), 0);
 	   return mMVPMatrix; 
   	}
}
