/*
 * Keeps a list of radio buttons so that checking one unchecks the others.
 */
package com.eldato.UI;

import java.util.ArrayList;

public class RadioGroup {
	private ArrayList items;
	/**
	 * 添加一个radioButton到当前radioGroup
	 * @param radioButton 要添加的按钮
	 */
	public void add(RadioButton radioButton) {
		if(items==null){
			items=new ArrayList();
		}
		if(!items.contains(radioButton)){
			items.add(radioButton);
			radioButton.setGroup(this);
		}
	}
	/**
	 * Does nothing unless the given button is already checked; both RadioButton paths set checked
	 * before calling this.
	 */
	public void select(RadioButton button) {
		if(button.isChecked()){
			for(int i=0;i<items.size();i++){
				RadioButton r=(RadioButton) items.get(i);
				if(r!=button){
					if(r.isChecked()){
						r.setChecked(false);
					}
				}
			}
		}
	}
}
