/*
 * Stand-in for XDroidMvp's KnifeKit: binds a target's generated Target_ViewBinding through
 * ButterKnife, which finds that class by name (Outer$Holder_ViewBinding for nested classes).
 */
package cn.droidlover.xdroidmvp.kit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class KnifeKit {

    public static Unbinder bind(Object target, View source) {
        return ButterKnife.bind(target, source);
    }
}
