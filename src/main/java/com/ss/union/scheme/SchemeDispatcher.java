/*
 * Builds a list of scheme handlers from the intent (only BindAccountScheme here). Each query is
 * answered by the first handler whose isMatch returns true, so the order in which handlers are
 * added decides which one wins.
 */
package com.ss.union.scheme;

import android.content.Context;
import android.content.Intent;

import com.ss.union.scheme.handler.SchemeHandler;
import com.ss.union.scheme.bind.BindAccountScheme;

import java.util.ArrayList;
import java.util.List;

public class SchemeDispatcher {

    private static ThreadLocal<String> urlHolder = new ThreadLocal<>();
    private static ThreadLocal<Long> timeHolder = new ThreadLocal<>();

    private List<SchemeHandler> handlers = new ArrayList<>();

    public SchemeDispatcher(Intent intent){
        handlers.add(new BindAccountScheme(intent));
    }

    public boolean canHandle(Context context){
        for(SchemeHandler h : handlers){
            if(h.isMatch(context)) return true;
        }
        return false;
    }

    /**
     * Returns true once a matching handler has run, and false when none matched.
     */
    public boolean handle(Context context){
        for(SchemeHandler h : handlers){
            if(h.isMatch(context)){
                h.handle(context);
                return true;
            }
        }
        return false;
    }

    public boolean dispatch(Context context){
        for(SchemeHandler h : handlers){
            if(h.isMatch(context)){
                // The matched handler decides whether SDK init is needed; no match yields false.
                return h.needsSdkInit(context);
            }
        }
        return false;
    }
}
