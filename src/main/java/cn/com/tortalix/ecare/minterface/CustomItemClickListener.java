/*
 * Callback interface that passes the selected Node to its implementer.
 */
package cn.com.tortalix.ecare.minterface;

import cn.com.tortalix.ecare.model.Node;

/**
 * 定义自定义添加Item监听器接口，把该接口回调定义在Activity上
 */
public interface CustomItemClickListener {

	public void onItemClickCallback(Node node);
}
