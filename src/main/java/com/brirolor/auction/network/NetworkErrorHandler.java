/*
 * Turns failures from network calls into an error code and a user-facing message, then passes them
 * to whatever can display them. onError(Throwable) sorts the failure by type, and HTTP and
 * Server200Exception failures that carry a Retrofit Response go through onError(Response), which
 * prefers the first error parsed from the response body over the HTTP status. The shown paths end
 * in onError(int, String, Throwable), which picks the message by code. That method then calls
 * showError, which sends the message to the bound ErrorDisplayingActivity or, failing that, to the
 * ErrorDisplayer set through setErrorDisplayer.
 */
package com.brirolor.auction.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.brirolor.auction.activity.base.ErrorDisplayingActivity;
import com.brirolor.auction.network.model.BasicError;
import com.brirolor.auction.network.responce.GenericAnswer;
import com.brirolor.auction.util.Dialogs;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import timber.log.Timber;

@EBean
public class NetworkErrorHandler {
	
	/**
	 * These two are local codes below any HTTP status, and each has its own message branch in
	 * onError(int, String, Throwable).
	 */
	public static final int ERROR_CODE_NO_INTERNET = 2;
	public static final int ERROR_CODE_UNKNOWN = 1;
	/**
	 * Server-side auth error code, handled the same way as HTTP 401.
	 */
	public static final int ERROR_CODE_NOT_AUTH = 1007;
	
	 /**
	  * Filled by NetworkErrorHandler_ only when its context is an ErrorDisplayingActivity; while
	  * it is null, showError falls back to errorDisplayer.
	  */
	 @RootContext
	    ErrorDisplayingActivity errorDisplayingActivity;
	 
	 private ErrorDisplayer errorDisplayer;

	    public NetworkErrorHandler() {

	    }
	    
	    /**
	     * The server's own code and message are used when the body parses to a GenericAnswer with
	     * at least one error, so a body error with code 1007 reaches the auth branch even under a
	     * different HTTP status; otherwise the HTTP status and reason phrase are used.
	     */
	    void onError(@NonNull Response<?> response){
	    	Timber.d("onError response "+response);
	    	
	    	BasicError err = getFirstError(response);
	    	
	    	Timber.d("onError err "+err);
	    	
	    	if(response.errorBody()!=null&&err!=null){
	    		
	    		onError(err.code, err.message, null);
       			   }else
	    	onError(response.code(), response.message(),null);
	    
	    }

		/**
		 * The response of an HttpException or of a Server200Exception built from one; null for
		 * anything else, and also when the exception carries no response.
		 */
		public static Response<?> getResponce(Throwable e){
			 Response<?> response = null;
			 
			 
			   if (e instanceof HttpException) {
		    		
		    		HttpException he = (HttpException)e;
		    		
		    		response = he.response();
		    		} else if (e instanceof Server200Exception) {
		    		response = ((Server200Exception) e).response;
		    		}
			   return response;
		 }
		
		public static BasicError getFirstError(Throwable e){
			return getFirstError(getResponce(e));
		}
		
		/**
		 * Returns null when there is no response or error body, when the parsed answer has no
		 * errors, or when reading throws IOException; otherwise it returns only the first error.
		 */
		public static BasicError getFirstError(Response<?> response){
			 BasicError err = null;
			 if (response != null && response.errorBody() != null) {
                 try {

                     // Read from a copy of the buffered body (Retrofit buffers error bodies), so
                     // the same response can be read again by the handler.
                     String ansStr = response.errorBody().source().buffer().clone().readUtf8();
                     
                     // The anonymous ParameterizedType subclass keeps the generic type so
                     // LoganSquare can pick the GenericAnswer mapper.
                     GenericAnswer<?> answer = LoganSquare.parse(ansStr, new ParameterizedType<GenericAnswer<?>>() {
                     });

                     if(answer!= null&&answer.errors!=null&&answer.errors.length>0){
                    
                    	 Timber.d("onError "+Arrays.toString(answer.errors));
                    	 
                    	 err = answer.errors[0];
                    	 
                     }
                     
                 }catch (IOException e1) {
                 }
             }
				return err;
		 }
		 
		 /**
		  * Reached from onError(Throwable) when an HttpException has no Response, so the code and
		  * message come from the exception itself.
		  */
		 void onError(@NonNull HttpException httpException){
			 
			 Timber.d("onError httpexception "+httpException);
			 
			 int code = httpException.code();
			 String msg = httpException.message();
			 
     		 onError(code, msg,httpException);
     		
     		
		 }
	
	
	public void onError(Throwable e){
		
		Timber.d("onError "+e);
    		
    		if(e instanceof HttpException){
    		
    		HttpException he = (HttpException)e;
    		
    		Response<?> response = he.response();
    			if(response!=null){
    				onError(response);
    			}else{
    				onError(he);
    			}
    		
    		}else
    		if(e instanceof Server200Exception){
    			
    			Server200Exception exception = (Server200Exception)e;
    			
    			if(exception.response!=null){
    				onError(exception.response);
    			}else if(exception.answer!=null){
    					
    					// answer.errors must be non-null and non-empty here, because the first
    					// element is read without a check.
    					BasicError firstErr = exception.answer.errors[0];
    					
    					onError(firstErr.code, firstErr.message, e);
    			}else{
    				onError(exception);
    			}
    		}else
            if (e instanceof UnknownHostException) {
                // An unresolved host is reported under the no-connection code, which replaces any
                // details with a fixed message.
                onError(ERROR_CODE_NO_INTERNET);
            } else if (e instanceof SocketTimeoutException) {
                // No details are passed, so the generic message embeds the exception's string
                // form.
                onError(ERROR_CODE_UNKNOWN, null, e);
            }else{
                String msg = null;
                if(e!=null)
                    msg = e.getLocalizedMessage();
                onError(ERROR_CODE_UNKNOWN, msg, e);
            }
	}
	
	void onError(int errorCode){
    	onError(errorCode, null,null);
    }
	
    /**
     * Message by code: 500 with details "Bad" becomes the generic text followed by "( Bad ) (http
     * 500 )". Codes above 600 show the details as they are, or the exception's string when details
     * are null. For 401 and 1007 the activity's onAuthError runs first, and the unchanged details
     * are still shown.
     */
    void onError(int errorCode, @Nullable String details, Throwable originalExeption){
    	
    	
    	Timber.d("onError errorCode "+errorCode+" details "+details);
    	
    	String msg = details;
    	if(errorCode == ERROR_CODE_NO_INTERNET){
    		 msg = "Отсутствует интернет подключение";
    	  }else
    		 if(errorCode == ERROR_CODE_UNKNOWN){
    	    		 msg = "Что-то пошло не так ( "+((details==null)?originalExeption:details) +" )";
    	    	  }else
    	    		  if(errorCode==401||errorCode==ERROR_CODE_NOT_AUTH){
    	    			  
    	    			  if(errorDisplayingActivity!=null){
    		    				errorDisplayingActivity.onAuthError();
    		    			}
    	    		  }else
    	    			  
    	    			  if(errorCode>600){
    	    				  
    	    				  if(details==null){
    	    					  msg = String.valueOf(originalExeption);
    	    				  }else
    	    				  msg = details;
    	    				  
    	    			  }else{
    	    				  
    			    		 msg = "Что-то пошло не так ( "+((details==null)?originalExeption:details) +" ) (http "+errorCode+" )";
    			    			  }

    	
    
    	
    	
    	// Without an original exception, non-null details are wrapped in a
    	// Dialogs.UserForcedLogNotACrash and passed as the throwable; with no details the
    	// throwable is null.
    	if(originalExeption==null){
    		
    		Object det = null;
		    	if(details!=null){
		    		det = new Dialogs.UserForcedLogNotACrash(details);
		    	}
				showError(msg, errorCode, (Throwable)det );
    		}else{
		showError(msg, errorCode, originalExeption);
    	}
    	 
    
    }
    
    /**
     * Shows a plain message with code -1 and no throwable.
     */
    public void showError(String msg) {
    	showError(msg,-1,null);
	}
    
	/**
	 * The activity wins when both targets are set; with neither set, the message is only logged.
	 */
	public void showError(String msg, int errorCode, Throwable e) {
    	
		Timber.d("showError "+msg+" @ "+errorCode);
    	
    	if(errorDisplayingActivity!=null){
    		errorDisplayingActivity.showError(msg, errorCode, e);
    	}else{
    		
    		if(errorDisplayer!=null){
    			errorDisplayer.showError(msg, errorCode, e);
        	}
    	}
    }

	/**
	 * может использоваться в Fragment или Dialog например
	 * 
	 * @param owner
	 */
	public void setErrorDisplayer(ErrorDisplayer owner) {
		// Consulted only while no activity is bound, because showError checks the activity first.
		this.errorDisplayer = owner;
	}
	
	public boolean canDisplayError(){
		return errorDisplayingActivity != null||errorDisplayer!=null;
	}
	
	
	/**
	 * Only the three-argument showError is called from this class.
	 */
	public interface ErrorDisplayer{
		public void showError(String msg, int errorCode) ;
		public void showError(String msg, int errorCode, Throwable e);
	}
}
