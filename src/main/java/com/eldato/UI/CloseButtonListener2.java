package com.eldato.UI;

class CloseButtonListener2 implements ActionListener {
	final FieldBossPanel owner;

	CloseButtonListener2(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(GLView view) {
		owner.close();
		return true;
	}
}
