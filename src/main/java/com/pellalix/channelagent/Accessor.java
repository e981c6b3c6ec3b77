/*
 * Defines the base class for channel agents and picks one agent for the whole app. Singleton
 * resolves a subclass name, first from the manifest meta-data "agent_class" and then from a string
 * resource of the same name. It creates that class by reflection and falls back to DefaultChannel
 * when none loads. Subclasses implement Init, Login, Charge, Pay and the rest, and report outcomes
 * through the final ...CallBack methods. Those methods forward to the IEventListener given to
 * SetEventListener. LoginCallBack delivers on a new thread, and the others deliver on the caller's
 * thread.
 */
package com.pellalix.channelagent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

/**
 * Derive this class and put its full name in the application meta-data item "agent_class",
 * or in a string resource named "agent_class".
 * If no class is found, DefaultChannel is used.
 */
public abstract class Accessor extends IActivityListener
{
    /**
     * Every instance, including the DefaultChannel fallback, registers itself for activity events
     * while it is built. Lifecycle and key events therefore reach the agent with no further
     * wiring.
     */
    protected Accessor(){
        MainActivity.ListenActivityEvents(this);
    }

    protected SdkInfo sdkInfo = new SdkInfo();

    /**
     * Receives what the final ...CallBack methods forward. While it is null, those methods drop
     * the result.
     */
    private IEventListener eventListener;

    /**
     * Created lazily by Singleton and then reused on every later call.
     */
    private static Accessor s_Singleton;

    public abstract void OnUserInfoGet(UserInfo userInfo);
    
    
    /**
     * Resolves the agent once, in this order: meta-data, then the string resource, then
     * DefaultChannel. Later calls return the cached instance.
     */
    public static Accessor Singleton()
    {
        if(s_Singleton==null){
            try
			{
        		// get agent class from meta-data item "agent_class"
        		String className = null;
        		
        		// getApplicationInfo returns null instead of throwing. The check below absorbs
        		// that and leaves className null.
        		ApplicationInfo appInfo = getApplicationInfo(MainActivity.Get());
        		if(appInfo!= null && appInfo.metaData != null){
        			className = appInfo.metaData.getString("agent_class");
        		}
        		
    			// An empty meta-data value counts as none, so the resource is read then.
    			if((className == null || className.isEmpty()) && MainActivity.Get() != null
    					&& MainActivity.Get().getResources() != null){
					String packageName = MainActivity.Get().getPackageName();
        			// getIdentifier gives 0 when no string named agent_class exists, so the
        			// resource step is skipped rather than failing.
        			int res= MainActivity.Get().getResources().getIdentifier("agent_class", "string", packageName);
        			if(res != 0){
            			className = MainActivity.Get().getResources().getString(res);
        			}
    			}
    			
				if (className != null && !className.isEmpty())
				{
					// The named class needs an accessible no-argument constructor and must extend
					// Accessor. A missing class, a failing constructor or a bad cast all land in
					// the catch, which leads to the fallback below.
					Class entryClass = Class.forName(className);
					if (entryClass != null)
					{
						s_Singleton = (Accessor)entryClass.newInstance();
					}
				}
			}
			catch (Exception e)
			{
				Debugger.LogE(e.toString());
			}
            // Reached both when no name was configured and when loading failed, so Singleton never
            // returns null.
            if(s_Singleton==null){
                s_Singleton=new DefaultChannel();
            }
        }
        return s_Singleton;
    }
    
	/**
	 * Returns null instead of throwing. A null context makes getPackageManager throw a
	 * NullPointerException, which is a RuntimeException caught below. An unknown package raises
	 * NameNotFoundException, which is also swallowed.
	 */
	public static ApplicationInfo getApplicationInfo(Context context){
		ApplicationInfo appInfo = null;
		PackageManager pm;
		String packageName;

		try {
			pm = context.getPackageManager();
			packageName =context.getPackageName();
		} catch (RuntimeException e) {
			return null;
		}
		if(pm == null || packageName == null){
			return null;
		}

		try {
			// GET_META_DATA is needed for metaData to be filled in. Without it, Singleton would
			// never see agent_class.
			appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return appInfo;
	}

    /**
     * begin the proceedings
     */
    public abstract void Init();

    /**
     * do login operation
     */
    public abstract void Login();

    /**
     * @return the cp agent id
     */
    public abstract String AgentId();

    /**
     * @return the account variant id
     */
    public String AccountVariant(){
        // Agents that have no separate variant report their agent id here.
        return AgentId();
    }

    /**
     * charge
     * @param productId the item id in the store
     * @param productName the item name to show
     * @param price the price
     */
    public abstract void Charge(String productId , String productName,int price);

    /**
     * rmb pay
     * @param payRequest
     */
    public abstract void Pay(PayRequest payRequest);

    public abstract void Logout();

    public abstract boolean SDKHasUpdateVoid();

    public SdkInfo GetSdkInfo(){return sdkInfo;}

    public final void SetEventListener(IEventListener eventListener){
        this.eventListener=eventListener;
    }

    /**
     * Delivers on a fresh thread, so onLogin never runs on the caller's thread. It reads the
     * listener through Singleton() rather than through this instance.
     */
    public final void LoginCallBack(final LoginData data){
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Singleton().eventListener!=null){
                        Singleton().eventListener.onLogin(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }

    public final void GetUserInfo(){
        // The listener receives a new UserInfo built with its default constructor, and nothing is
        // set on it here.
        UserInfo userInfo = new UserInfo();
        if(eventListener!=null)
            eventListener.onRefreshUserInfo(userInfo);
    }

    public final void LogoutCallBack(String message){
        if(eventListener!=null)
            eventListener.onLogout(message);
    }

    public final void ChargeCallBack(ChargeData data){
        if(eventListener!=null)
            eventListener.onCharge(data);
    }

    public final void PayCallBack(PayData data){
        if(eventListener!=null){
            eventListener.onPay(data);
        }
    }

    public void OnBehaviourTrigger(String msg){

    }

    public void BehaviourTriggerParam(String msg,String[] param){};
    public void SdkShared(String msg){}
    public void YouXunUser(){}
    public void FacebookActive(String msg){}

    public final void InitCallBack(String message){
        if(eventListener!=null){
            eventListener.onInit(message);
        }
    }

    public void ConnectSdkGM(){}

    public void SetSdkNotify(String key,boolean value){
    }
    public final void doExit(){
        if(eventListener!=null)
            eventListener.onRequestExit();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is routed, and its result is whatever onExitPressed returns, false
		// unless a subclass overrides it. Every other key gives false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onExitPressed();
		}

		return false;
	}

    protected boolean onExitPressed(){return false;}

    @Override
    public void onBackPressed() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onCreate(Bundle savedInstanceState){}

    public void onRestart() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onRestoreInstanceState(Bundle savedInstanceState){}

    public void onConfigurationChanged(Configuration newConfig){}

    public void onDestroyed() {

    }

}
