/*
 * Holds an ordered list of child widgets and passes drawing, touch, recycling and closing on to
 * them. Children draw from first to last, so later children paint over earlier ones. Touch runs
 * from last to first, so the topmost child gets the first chance to consume an event. Removal
 * takes two steps: removeView and removeAllViews only flag children, and purgeRemoved later drops
 * the flagged ones from the list and recycles them.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLViewGroup extends Widget {

	/**
	 * Created on the first addView; every reader checks it for null, so a group with no children
	 * may have no list at all.
	 */
	private ArrayList children;
	public GLViewGroup(Context context) {
		super(context);
	}
	public Widget getChild(int i) {
		return children!=null?(Widget)children.get(i):null;
	}
	public void addView(Widget child) {
		if (this.children == null) {
			this.children = new ArrayList();
		}
		// A null child or one already in the list is not added, and both cases print the same
		// message.
		if (child != null && !this.children.contains(child)) {
			this.children.add(child);
		} else {
			System.out.println("GLViewGroup.addView(null)");
		}
	}

	@Override
	public void draw(GL10 gl) {
		if(isShown()){
			for (int i = 0; children!=null && i < children.size(); i++) {
				Widget child = (Widget) children.get(i);
				if (child != null) {
					child.draw(gl);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		if(isShown() && isEnabled()){
			if(children!=null){
				for(int i=children.size()-1;i>=0;i--){
					Widget child=(Widget) children.get(i);
					if(child.onTouchEvent2(ev)){
						return true;
					}
				}
			}
		}
		return false;
	}
	public void removeView(Widget view) {
		view.setRemoved(true);
	}
	@Override
	public void recycle() {
		for(int i=0;children!=null && i<children.size();i++){
			Widget v=(Widget) children.get(i);
			v.recycle();
		}
	}
	/**
	 * 将一个指定的view放到当前viewGroup的最上层
	 * @param view 要移到最上层的view
	 */
	public void bringToFront(Widget view) {
		if(children!=null){
			// Only a child already in the list is moved to the end; if remove returns false,
			// nothing is appended.
			if(children.remove(view)){
				children.add(view);
			}
		}
	}
	@Override
	public void close() {
		if(children!=null){
			for(int i=children.size()-1;i>=0;i--){
				Widget child=(Widget) children.get(i);
				child.close();
			}
		}
	}
	public int getChildCount() {
		return children!=null?children.size():0;
	}
	public void removeAllViews() {
		for(int i=0;children!=null && i<children.size();i++){
			Widget view=(Widget) children.get(i);
			view.setRemoved(true);
		}
	}
	/**
	 * 去除已经标记为删除的子view
	 */
	public void purgeRemoved() {
		if(children!=null && children.size()>0){
			// Building a new list instead of removing in place keeps the loop indices valid; null
			// entries are dropped as well.
			ArrayList newChildren=new ArrayList();
			for(int i=0;i<children.size();i++){
				Widget view=(Widget) children.get(i);
				if(view!=null){
					if(!view.isRemoved()){
						newChildren.add(view);
					}else{
						//已经标记为删除，回收资源
						view.recycle();
					}
				}
			}
			children=newChildren;
		}
	}
}
