/*
 * Defines a final subclass of v_2 that holds a public k_2 helper and takes a context and attribute
 * set.
 */
package jp.co.gartalio.githubcontributions.ui;

import W2.k_2;

import android.content.Context;
import android.util.AttributeSet;

import n.v_2;

public final class GitEditText extends v_2 {

    /**
     * Never assigned in this class, so it stays null until other code sets it.
     */
    public k_2 inputHelper;

    public GitEditText(Context context, AttributeSet attributeSet){
        super(context, attributeSet, 0);
    }
}
