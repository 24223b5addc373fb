/*
 * Validates login, registration and password-recovery input with local checks, then confirms it
 * with the server through CaNetworkUtils. Local checks URL-decode the text to measure its length
 * and test the raw text against an alphanumeric pattern. Server replies are compared with "OK" or
 * searched for "NG". validateLogin and validateFindbackUserName check network status first, then
 * run the name, password and code checks and fold the results into one status code. Apart from the
 * lazily created shared instance no state is kept, and two helpers hide the keyboard when a touch
 * lands outside an EditText.
 */
package com.alvivel.camera.ui.login.config;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mc.lg.CaNetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LoginValidator {
	
	/**
	 * Lower length bound for validatePassword; the upper bound of 12 is written inline there.
	 */
	private final int minLength = 6;
	
	private static LoginValidator instance;

	public LoginValidator() {
		
	}
	
	/**
	 * Creates the shared instance on the first call. The public constructor still allows separate
	 * instances, which behave the same because no state is held.
	 */
	public static LoginValidator getInstance() {
		if (instance == null) {
			instance = new LoginValidator();
		}
		return instance;
	}
	
	// Returns 1 on success, -1 without network, -11/-12/-13 for an invalid user name, password or code,
	// -14/-15 when the server rejects the login
	public int validateLogin(final Context context, final String strUserName, final String strPassword, final String strCode) { 
		
		int hint = 1;
		final String status = CaNetworkUtils.getNetworkStatus(context);
		if ( status!=null && status.equals("Net")) 
		{
			final int t1= checkUserName(context, strUserName);
			final int t2= validatePassword(strPassword);
			final int t3= validateCode(context, strCode);
			// verifyUserNameSn contacts the server even when an earlier check has failed; its
			// result is used only to choose between -15 and -14.
			final boolean ret = verifyUserNameSn(strUserName, strCode);

			if(DebugConfig.isDebug())
				System.out.println("=========(t1,t2,t3)==================>>> " + t1 +"," + t2 +"," + t3);
			if (1==t1) {
				if (1 == t2) {
					if (1 == t3) {
						if (verifyLogin(strUserName, strPassword, strCode)) {
							hint = 1;
						} else {
							// -15 when the server accepts the user-name and code pair but refuses
							// the login; -14 when it rejects the pair as well.
							if(ret) hint = -15;
							else hint = -14;
						}
					} else {
						hint = -13;
					}
				} else {
					hint = -12;
				}				
			} else {
				hint = -11;
			}
		} else {
			hint = -1;
		}
		return hint;
	}
	
	/**
	 * Any reply other than exactly "OK" counts as a failed login.
	 */
	public boolean verifyLogin(final String userName, final String password, final String snCode) {
		CaNetworkUtils.getInstance();
		String ret = CaNetworkUtils.login(userName, password, snCode);
		return ret.equals("OK");
	}
	
	
	/**
	 * Same flow as validateLogin without the password: 1 when name and code pass and the server
	 * accepts the pair, -14 when it rejects the pair, and otherwise -13, -11 or -1.
	 */
	public int validateFindbackUserName(final Context context, final String strUserName, final String strCode) {
		
		int hint = 1;
		final String status = CaNetworkUtils.getNetworkStatus(context);
		if ( status!=null && status.equals("Net")) 
		{
			final int t1= checkUserName(context, strUserName);
			final int t3= validateCode(context, strCode);
			
			if(DebugConfig.isDebug())
				System.out.println("=========(t1,t3)==================>>> " + t1 +"," + t3);
			if (1==t1) {
				if (1 == t3) {
					if (!verifyUserNameSn(strUserName, strCode)) {
						hint = -14;
					} else {
						hint = 1;
					}
				} else {
					hint = -13;
				}
			} else {
				hint = -11;
			}
		} else {
			hint = -1;
		}
		return hint;
	}
	
	public boolean verifyUserNameSn(final String userName, final String snCode) {
		CaNetworkUtils.getInstance();
		final String ret = CaNetworkUtils.checkUserSn(userName, snCode);
		return ret.equals("OK");
	}
	
	/**
	 * Compares the view's window coordinates from getLocationInWindow with the event's getX and
	 * getY, so the event must be in window coordinates, as in an activity's dispatchTouchEvent.
	 * Points exactly on an edge count as outside. A null view or a view that is not an EditText
	 * gives false.
	 */
	public boolean isTouchOutsideEditText(final View v, final MotionEvent ev)
    {
        boolean ret = false;
        if ((v != null) && (v instanceof EditText))
        {
        	    final int[] l = {0, 0};
                v.getLocationInWindow(l);
                final int left = l[0];
                final int top = l[1];
                final int bottom = top + v.getHeight();
                final int right = left + v.getWidth();

                if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                	ret=false;
                } else {
                    ret = true;
                }
        }
        return ret;
    }
	
	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly; a null token does
	 * nothing.
	 */
	public void hideKeyboard(final Context context, final IBinder token) {
		if (token != null) {
		        final InputMethodManager im = (InputMethodManager) context
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
		        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}

	// The code must be 6 alphanumeric characters; 0 when it is malformed, -20 when decoding fails
	public int validateCode(final Context context, final String strCode) {
		
		final String status = CaNetworkUtils.getNetworkStatus(context);
		if ( status!=null && status.equals("Net")) 
		{
			try {
				// The length test uses the decoded text, but the pattern tests the raw text, so
				// any % or + in the code fails the pattern. For plain input such as "A1B2C3", both
				// see 6 characters and the server check runs.
				String decodedStr = URLDecoder.decode(strCode, "UTF-8");
				    if(DebugConfig.isDebug())
				    System.out.println(decodedStr+",length= "+decodedStr.length());
		    	 
		          if( 6== decodedStr.length() && strCode.matches("^[a-zA-Z0-9]+$"))
		          {
		              return checkSnCodeNetwork(context, strCode);
		          }
		          return 0;
		    } catch (UnsupportedEncodingException e) {
		    	e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else {
			return -1;
		}
	    // Reached only when decoding throws, for example on a malformed % sequence or a null code.
	    return -20;
	}
	
	/**
	 * Returns -1 without network, -2 on an "exception" reply, -3 when the reply contains "NG", and
	 * -4 for a negative number. A non-negative numeric reply is accepted with 1.
	 */
	public int checkSnCodeNetwork(final Context context, final String strSnCode) {
		
		final String status = CaNetworkUtils.getNetworkStatus(context);
		if ( status!=null && status.equals("Net")) 
		{
			CaNetworkUtils.getInstance();
			final String ret = CaNetworkUtils.sendSnCode(strSnCode);   
			
			 if(DebugConfig.isDebug())
				 System.out.println("=======snCodeNetworkCheck======>>> ret is " + ret);   
			 

			if(ret!=null)
			{
				if(ret.equals("exception"))
					return -2;

				if(ret.contains("NG"))
					return -3; 
				
				if(Integer.parseInt(ret) <0)
					return -4;
			}
		} else {
			return -1;
		}
		
		return 1;
	}


	/**
	 * Returns the server's question only for names of 4 to 18 alphanumeric characters. It returns
	 * null for a bad name, a reply of exactly "NG", or any exception.
	 */
	public String getFindbackQuestion( final String strUserName){
		
		try {
			String decodedStr = URLDecoder.decode(strUserName, "UTF-8");
			int len = decodedStr.length();
			
			if(DebugConfig.isDebug())
				System.out.println(decodedStr+",length= "+len);
			
			if (len >= 4
					&& len <= 18
					&& isAlphanumeric(strUserName)) {
				
				final String ret = fetchQuestion(strUserName);				
				if(ret!=null)
				{						
					if(DebugConfig.isDebug())
						System.out.println("question= "+ ret);
					return ret;
				}
			}
		} catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		return null;
	}
	
	/**
	 * Uses the same name rule as getFindbackQuestion; returns null when the reply contains "NG",
	 * otherwise the reply text.
	 */
	public String checkFindbackAnswer( final String strUserName, final String answer){
		
		try {
			String decodedStr = URLDecoder.decode(strUserName, "UTF-8");
			int len = decodedStr.length();
			
			if(DebugConfig.isDebug())
				System.out.println(decodedStr+",length= "+len);
			
			if (len >= 4
					&& len <= 18
					&& isAlphanumeric(strUserName)) {
				
				final String ret = checkAnswer(strUserName, answer);
				
				if(ret!=null)
				{						
					if(DebugConfig.isDebug())
						System.out.println("======checkFindbackUserNameAnswer===========>>> ret= "+ ret);
					return ret;
				}
			}

		} catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		return null;
	}
	
	/**
	 * The pattern needs at least one character, so an empty string is not alphanumeric, and a null
	 * argument throws.
	 */
	public boolean isAlphanumeric(final String str) {
		  return str.matches("^[a-zA-Z0-9]+$");
	}
	
	/**
	 * Returns 1 when the name passes and the server answers "OK", -1 when the network or server
	 * refuses, -2 for non-alphanumeric text, -3 for a decoded length outside 4 to 18, and 0 when
	 * decoding throws. For example, "ab1" gives -3 and "abc_1" gives -2.
	 */
	public int checkUserName(final Context context, final String strUserName) {
		
		int len;
		try {
			String decodedStr = URLDecoder.decode(strUserName, "UTF-8");
		    if(DebugConfig.isDebug())
		    	System.out.println(decodedStr+",length= "+ decodedStr.length());
		    
			len = decodedStr.length();
			if (len >= 4
					&& len <= 18) {
				if (!isAlphanumeric(strUserName)) {
					return -2;
				} else {
					if (!checkUserNameNetwork(context, strUserName))
						return -1;
					else
						return 1;
				}
			} else {
				return -3;
			}

	    } catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return 0;
	}
	
	
	
	/**
	 * Uses the same ranges and codes as checkUserName, with no network-status check, and the
	 * server step goes through isNgResult. So 1 means the reply was a two-part answer starting
	 * with "NG".
	 */
	public int checkPassword(final Context context, final String strPassword) {

		try {
			String decodedStr = URLDecoder.decode(strPassword, "UTF-8");
			if(DebugConfig.isDebug())
				System.out.println(decodedStr+",length= "+ decodedStr.length());
			
			int len = decodedStr.length();
			if (len >= 4
					&& len <= 18) {
				if (!isAlphanumeric(strPassword)) {
					return -2;
				} else {
					if (!isNgResult(strPassword))
						return -1;
					else
						return 1;
				}
			} else {
				return -3;
			}
		} catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return 0;
		
	}
	
	// True when the server answers with exactly two comma-separated parts, the first being "NG"
	public boolean isNgResult(final String strUserName) {
		
		CaNetworkUtils.getInstance();
		final String ret = CaNetworkUtils.checkUserName(strUserName);
		
		 if(DebugConfig.isDebug())
			 System.out.println("=============>>> ret is " + ret);
		
	    // split drops trailing empty parts, so "NG," yields one part and gives false, while "NG,x"
	    // yields two parts and gives true.
	    final String[] retTemp = ret.split(",");
	    
		if ((retTemp.length == 2 && retTemp[0].equals("NG"))&& ret!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns false without network and for any reply other than exactly "OK".
	 */
	public boolean checkUserNameNetwork(final Context context, final String strUserName) {
		
		final String status = CaNetworkUtils.getNetworkStatus(context);
		if ( status!=null && status.equals("Net")) 
		{
			CaNetworkUtils.getInstance();
			final String ret = CaNetworkUtils.checkUserName(strUserName);
			
			 if(DebugConfig.isDebug())
				 System.out.println("=======userNameNetworkCheck======>>> ret is " + ret);

			if (ret != null && ret.equals( "OK")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Empty password and answer request only the question. A reply of exactly "NG" maps to null,
	 * while a reply that merely contains "NG" is returned as the question.
	 */
	public String fetchQuestion(final String strUserName) {
		
		CaNetworkUtils.getInstance();
		
	    final String ret = CaNetworkUtils.findbackByQuestion(strUserName, "", "");
		
		 if(DebugConfig.isDebug())
			 System.out.println("=============>>> ret is " + ret);
		
		if(ret.equals("NG"))
		{
			return null;
		}
		else
	    	return ret;
	}
	
	/**
	 * Shares findbackByQuestion with fetchQuestion and resetPasswordByAnswer; only which of
	 * password and answer are empty differs. Any reply containing "NG" maps to null.
	 */
	public String checkAnswer(final String userName, final String answer) {
		
			CaNetworkUtils.getInstance();
			final String ret = CaNetworkUtils.findbackByQuestion(userName, "", answer);
			
			 if(DebugConfig.isDebug())
				 System.out.println("======userNameAnswerNetworkCheck=======>>> ret is " + ret);
			 
			
			if(ret.contains("NG"))
				return null;
			else
		    	return ret;
	}
	
	public String resetPasswordByAnswer(final String userName, final String password, final String answer) {
		
			CaNetworkUtils.getInstance();
			final String ret = CaNetworkUtils.findbackByQuestion(userName, password, answer);
					
			 if(DebugConfig.isDebug())
				 System.out.println("======userNamePasswordAnswerNetworkReset=======>>> ret is " + ret);
				 
			if(ret.contains("NG"))
				return null;
			else
			    return ret;
	}

	/**
	 * Resets the password using the code instead of the recovery answer; returns null when the
	 * reply contains "NG", otherwise the reply.
	 */
	public String resetPasswordBySn(final String userName, final String password, final String snCode) {
		
			CaNetworkUtils.getInstance();
			final String ret = CaNetworkUtils.resetPasswordBySn(userName, password, snCode);
			
			 if(DebugConfig.isDebug())
				 System.out.println("======userNamePasswordSNNetworkReset=======>>> ret is " + ret);
			if(ret.contains("NG"))
				return null;
			else
		        return ret;
	}

	/**
	 * Returns 1 for 6 to 12 decoded characters that mix digits and letters, -1 for a length
	 * outside that range, -2 when a letter or digit is missing or other characters appear, and 0
	 * when decoding throws. For example, "abc123" gives 1, "abcdef" gives -2 and "a1b2" gives -1.
	 */
	public int validatePassword(final String strPassword) {
		
		int len;
		try {
			String decodedStr = URLDecoder.decode(strPassword, "UTF-8");
			if(DebugConfig.isDebug())
				System.out.println(decodedStr+",length= "+ decodedStr.length());
		    	
			len = decodedStr.length();
			if (len >= minLength && len <= 12) {
				if (!hasDigitAndLetter(strPassword))
					return -2;
				else
					return 1;				
			} else {
				return -1;
			}
		} catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return 0;		
	}
	
	/**
	 * Scans until both a digit and a letter have been seen, then requires the whole text to be
	 * ASCII letters and digits. Character.isLetter accepts letters such as é, which the pattern
	 * then rejects.
	 */
	public boolean hasDigitAndLetter(final String strPassword) {
		boolean hasNumber = false;
		boolean hasLetter = false;
		for (int i = 0; i < strPassword.length(); i++) {
			if (!hasNumber && Character.isDigit(strPassword.charAt(i))) {
				hasNumber = true;
			} else if (!hasLetter && Character.isLetter(strPassword.charAt(i))) {
				hasLetter = true;
			}
			if(hasNumber && hasLetter){
				break;
			}
		}

		if (hasNumber && hasLetter)
			return (strPassword.matches("^[a-zA-Z0-9]+$")!=false);
			else
			return false;
	}

	/**
	 * Accepts only digits and whitespace, with at least one character: "12 34" passes, while ""
	 * and "-1" do not.
	 */
	public boolean isNumeric(final String str) {
		  return str.matches("^[0-9\\s]+$");
	}

	
	
	}
