/*
 * Computes, for one side of the hero comparison, scores summed over a team of Partner2 roles. The
 * scores cover level, training, pills, equipment, soul, quality, mental arts and refine. Each
 * score combines the roles' own data with weight tables shared as statics of HeroCompareDialog.
 * Each score is computed on its first call and cached in its own field. A result of zero or below
 * is not treated as cached, so it is computed again on later calls. CompareRowItem reads these
 * totals to fill its left and right columns.
 */
package com.eldato.UI;

import static com.eldato.UI.HeroCompareDialog.axInfo;
import static com.eldato.UI.HeroCompareDialog.equipInfo;
import static com.eldato.UI.HeroCompareDialog.logTag;
import static com.eldato.UI.HeroCompareDialog.parInfo;
import static com.eldato.UI.HeroCompareDialog.refinInfo;
import static com.eldato.UI.HeroCompareDialog.soulInfo;
import static com.eldato.UI.HeroCompareDialog.thumInfo;
import static com.eldato.UI.HeroCompareDialog.trainInfo;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.HeartLawSkill;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.graphics.Texture2D;

class TeamAttributes {
	
	/**
	 * One cache per score; a value of 0 means not yet computed.
	 */
	private int trainCache, pillCache, equipCache, soulCache,
	qualityCache, mentalCache, levelCache, refineCache;
	final HeroCompareDialog owner;
	// 角色
	private Partner2 roles[];
	
	private Partner2 role;

	private Texture2D cachedRender;

	/** 角色的模型 */
	public Texture2D getRenderModel() {
		// The head image is loaded at most once per instance; if loading returns null, the next
		// call tries again.
		if (cachedRender == null && role != null) {
			cachedRender = role.loadHeadImage(owner.getPanelSize());
		}
		return cachedRender;
	}

	public TeamAttributes(HeroCompareDialog owner, Partner2 roleArr[], Partner2 role) {
		this.owner=owner;
		// With a null array the single role is not stored either, so every getter returns its
		// default: empty name, 0, 1 or 0 totals.
		if (roleArr == null) {
			DebugLog.logVerbose(logTag,"ProConObject(Role[] roleArr_onlineUp)   roleArr_onlineUp==null");
		}else {
			roles =roleArr;
			this.role=role;
		}
	}
	
	//角色名字
	public String getRoleName() {
		return role != null ? role.name : "";
	}
	
	/**
	 * Returns the role's id from getRoleId, or 0 when no role is set.
	 */
	public int getTrainingValue() {
		return role != null ? role.getRoleId() : 0;
	}
	
	//阵型上角色等级
	public int getStage() {
		return role != null ? role.getLevel():1;
	
	}
	//阵型上角色等级之和
	public int equipValue() {
		// Sums getLevel() over all non-null roles in the array; null entries are skipped.
		if (levelCache<=0) {
			int int_equipLevel=0;
				for (int i = 0; this.roles!=null&&i<this.roles.length; i++) {
					//阵上的角色
					Partner2 role=roles[i];
					if (role!=null) {
								int_equipLevel+=role.getLevel();
					}
				}
				this.levelCache=int_equipLevel;
		}
		return levelCache;
	}
	/**
	 * 培养的总值
	 */
	public int getTrainValue() {
		if (trainCache<=0) {
			DebugLog.printInts2D(trainInfo, "培养：" + trainInfo);
			int int_trainValue=0;
			for (int i = 0;roles!=null && i < roles.length; i++) {
				Partner2 role = roles[i];
				DebugLog.logVerbose(logTag,"角色名字：" + role);
				// Only the first three trainInfo rows are used, each weighted by its second
				// element: row 0 times getTrainForce, row 1 times getTrainSkill, row 2 times
				// calcForce. Rows shorter than 2 and later rows add nothing.
				for (int j = 0; role != null && trainInfo != null && j < trainInfo.length; j++) {
					int[] arr = trainInfo[j];
					if (arr != null && arr.length >= 2) {
						if (j==0) {
							//武力
							int_trainValue+=arr[1]*role.getTrainForce();
						}else if (j==1) {
							//技能
							int_trainValue+=arr[1]*role.getTrainSkill();
						}else if (j==2) {
							//武力总值
							int_trainValue+=arr[1]*role.calcForce();
						}
					}
				}
			}
			this.trainCache=int_trainValue;
		}
		return trainCache;
	}
	/**
	 * 丹药的总值
	 */
	public int getPillValue() {
		if (pillCache<=0) {
			int int_pillValue=0;
			//角色
			for (int i = 0; roles!=null&&roles!=null&& i<roles.length; i++) {
				Partner2 role = roles[i];
				if (role != null) {
				//丹药
				for (int j = 0; role!=null&&axInfo!=null&&j <axInfo.length; j++) {
					// Each axInfo row must be a pair of stage and weight. The stage picks index
					// stage - 1 in each of the three bonus arrays; a stage of 0 or below, or one
					// past an array's length, skips that array.
					if (axInfo[j] == null || !(axInfo[j].length == 2)) {
						continue;
					}
					int int_pills = axInfo[j][0];
					DebugLog.logVerbose(logTag,"======" + role.name + "的丹药阶数：" + int_pills);
					int int_singlePillValue=0;
					//武力
					if (role.strengthBonuses!=null&&int_pills>0&&int_pills<=role.strengthBonuses.length) {
						int_singlePillValue+=role.strengthBonuses[int_pills-1];
						DebugLog.logVerbose(logTag,"武力的丹药的数量：" + int_singlePillValue);
					}
					//绝技
					if (role.intellectBonuses!=null&&int_pills>0&&int_pills<=role.intellectBonuses.length) {
						int_singlePillValue+=role.intellectBonuses[int_pills-1];
						DebugLog.logVerbose(logTag,"绝技的丹药的数量：" + int_singlePillValue);
					}
					//法术
					if (role.agilityBonuses!=null&&int_pills>0&&int_pills<=role.agilityBonuses.length) {
						int_singlePillValue+=role.agilityBonuses[int_pills-1];
						DebugLog.logVerbose(logTag,"法术的丹药的数量：" + int_singlePillValue);
					}
					DebugLog.logVerbose(logTag,"改阶段占的比重：" + axInfo[j][1]);
					// For example, with stage 2, weight 5 and bonuses 10, 4 and 6, the row adds 2
					// * 5 * 20 = 200.
					int b=int_pills*(axInfo[j][1]*int_singlePillValue);
					int_pillValue+=b;
					DebugLog.logVerbose(logTag,"======"+role.name+"的转化的值："+(axInfo[j][1]*int_singlePillValue));					
				}
			}
			}
			pillCache=int_pillValue;
		}
		return pillCache;
	}
	/**
	 * 角色的装备的总值
	 */
	public int getEquipValue() {
		if (equipCache<=0) {
			int int_equipValue=0;
			// 装备
			for (int i = 0;roles!=null&&i<roles.length; i++) {
				//阵上各个的角色
				Partner2 role_roleArr_onlineUp=roles[i];
				if (role_roleArr_onlineUp != null) {
					// 各个角色的装备
						for (int j = 0;role_roleArr_onlineUp.equips!=null&&j <role_roleArr_onlineUp.equips.length ; j++) {
							//装备
							Equip equip_temp = role_roleArr_onlineUp.equips[j];
							if (equip_temp != null) {
								//装备的等级
								int int_equipStage=equip_temp.getLevel2();
								// The multiplier starts from the third element of the first type-1
								// row in equipInfo, or 1 if there is none. This first loop ignores
								// the row's second element.
								int int_equipLevel=1;
								// 铸造的等级
								for (int j2 = 0; equipInfo!=null &&j2 < equipInfo.length; j2++) {
									if (equipInfo[j2]!=null&&equipInfo[j2].length==3&&equipInfo[j2][0]==1) {
										int_equipLevel=1*equipInfo[j2][2];
									    break;
							    }
								int_equipLevel=1;
							}
								//铸造阶段
									int int_equipForgeStage=equip_temp.getStage();							
									// Type-2 rows scale the multiplier when their second element
									// equals the equip's getStage(). Only the first match applies.
									for (int j2 = 0; equipInfo!=null&&j2 < equipInfo.length; j2++) {
										if (equipInfo[j2]!=null&&equipInfo[j2].length==3&&equipInfo[j2][0]==2) {
											if (equipInfo[j2][1]==int_equipForgeStage) {
											int_equipLevel=int_equipLevel*equipInfo[j2][2];
											break;
										}
										}
									}
									// 获取觉醒
									boolean b2=equip_temp.isTrue();
									// Type-3 rows are matched against 2 when isTrue() holds and
									// against 1 otherwise. With no match the multiplier stays
									// unchanged.
									int int_awaken=b2?2:1;
									for (int j2 = 0; equipInfo!=null &&j2 < equipInfo.length; j2++) {
										if (equipInfo[j2]!=null&&equipInfo[j2].length==3&&equipInfo[j2][0]==3) {
											if (equipInfo[j2][1]==int_awaken) {
											int_equipLevel=int_equipLevel*equipInfo[j2][2];
											break;
										  }
									   }
									}
								
								//装备的觉醒-1,未觉醒；2，觉醒
								DebugLog.logVerbose(logTag,"装备的名字："+equip_temp.getName()
										+"==========>铸造阶段："+int_equipForgeStage
										+"=========>强化等级："+int_equipStage
										+"=====>是否觉醒："+b2);
								// For example, with a type-1 factor of 3, a matching type-2 factor
								// of 2 and no type-3 match, an equip with getLevel2() of 4 adds 3
								// * 2 * 4 = 24.
								int_equipValue+=(int_equipLevel*int_equipStage);
								
							}
						}
				}
			}
			this.equipCache=int_equipValue;
		}
		return equipCache;
	}
	/**
	 * 角色的印魂总面板值
	 */
	public int getSoulValue() {
		if (soulCache<=0) {
			DebugLog.logVerbose(logTag,"==================印魂 开始");
			int int_soulValue=0;
			//计算印魂时，需要计算各个类型的装备增加的总值是多少，然后乘以印魂囤代表的值的比重
			for (int i = 0; roles!=null&&i<roles.length; i++) {
				//阵型上的各个角色
				Partner2 partner2 = roles[i];
				DebugLog.logVerbose(logTag,"阵型上的角色："+(partner2!=null?partner2.name:null)); 		
				if (partner2!=null) {
					//角色身上的装备
					for (int j = 0;partner2.equips !=null&& j <partner2.equips.length; j++) {
						//各个各个角色上的装备
						Equip equip=partner2.equips[j];
						// Only equips whose bound flag is set count; each adds the sum of the
						// second elements of its attribute pairs.
						if (equip!=null&&equip.bound) {
							//获取装备提升的各个属性的点数
							int [][]int2_soul=equip.getAttrList();
							DebugLog.logVerbose(logTag,"装备的名称："+equip.getName()+"开始======");
							int int_equipSoulLevel=0;
							for (int k = 0; int2_soul!=null&&k<int2_soul.length; k++) {
								// 分别是属性类型和召唤等级
								int[] intArr_temp=int2_soul[k];
								if (intArr_temp!=null&&intArr_temp.length==2) {
									//类型
									int int_soulType=intArr_temp[0];
									//提升等级
									int int_soulUpLevel=intArr_temp[1];
									int_equipSoulLevel+=int_soulUpLevel;
									DebugLog.logVerbose(logTag,"类型："+int_soulType+"==等级："+int_soulUpLevel+"==累加的等级："+int_equipSoulLevel);
								}
							}
									// 印魂囤占得比重
									if (soulInfo!=null) {
										// Only the first soulInfo row is read, and its second
										// element weights every counted equip. For example,
										// attribute levels 2 and 3 with weight 10 add 50.
										int[] is = soulInfo[0];
										if (is!=null&&is.length==2) {
											int int_soulPro=is[1];
											int_soulValue+=int_soulPro*int_equipSoulLevel;
											DebugLog.logVerbose(logTag,"印魂所占的比重："+int_soulPro+"===该件装备的值："+int_equipSoulLevel*int_soulPro);
										}	
									}
							DebugLog.logVerbose(logTag,"装备的名称："+equip.getName()+"结束======");
							}
						}
					}	
				}
		this.soulCache = int_soulValue;
		DebugLog.logVerbose(logTag,"==================印魂 结束");
	}
		return soulCache;
	}
	/**
	 * 角色的品质总面板值
	 */
	public int getQualityValue() {
		if (qualityCache<=0) {
			int int_qualityValue=0;
			//角色
			for (int i = 0; this.roles!=null&&i<this.roles.length; i++) {
				Partner2 role_temp=roles[i];
				//角色品质
				if (role_temp!=null) {
				byte b_par=role_temp.getKind();
				byte b_stage=role_temp.phase;
				DebugLog.logVerbose(logTag,"角色的名字："+role_temp.name+"===>品质："+b_par+"====>当前阶段："+b_stage);   
				// 品质个数据
				for (int j = 0;parInfo!=null&& j < parInfo.length; j++) {
					DebugLog.logVerbose(logTag,"1");
					int[] intArr_par=parInfo[j];
					if (intArr_par!=null&&intArr_par.length==3) {
						DebugLog.logVerbose(logTag,"2"+"====>品节："+intArr_par[0]);
						// Only the first parInfo row whose kind and phase both match counts,
						// adding phase * kind * its third element. For example, kind 3 in phase 2
						// with a factor of 5 adds 30.
						if (intArr_par[0]==b_par&&intArr_par[1]==b_stage) {
							DebugLog.logVerbose(logTag,"3");
							int_qualityValue+=b_stage*b_par*intArr_par[2];
							DebugLog.logVerbose(logTag,"4int_par_temp:"+int_qualityValue);
							break;
						}
					}
				}
			}
			}
			this.qualityCache=int_qualityValue;
		}
		return qualityCache;
	}
	/**
	 * 角色的心法的总面板值
	 */
	public int getMentalValue() {
		if (mentalCache<=0) {
			DebugLog.printInts3D(thumInfo, "心法本地数组");
			int int_mentalValue=0;
			//角色
			for (int i = 0; roles!=null&&i<roles.length; i++) {
				// role
				Partner2 role=roles[i];
				DebugLog.logVerbose(logTag,"角色的名字："+(role!=null?role.name:null));
				if (role!=null) {
					HeartLawSkill[] heartLawSkillArr= role.mentalArts;
					for (int j = 0; heartLawSkillArr!=null&&j < heartLawSkillArr.length; j++) {
						HeartLawSkill heartLawSkill_temp=heartLawSkillArr[j];
						DebugLog.logVerbose(logTag,"第："+j+"个==>心法的名字："+(heartLawSkill_temp!=null?heartLawSkill_temp.getName():null));
						if (heartLawSkill_temp!=null) {
							//心法的编号
							int int_heartLawNum=heartLawSkill_temp.getIndex();
							//心法的等级
							int int_heartLawLevel=heartLawSkill_temp.getLevel();
							DebugLog.logVerbose(logTag,"编号："+int_heartLawNum+"==>等级："+int_heartLawLevel);
							//查找本地的心法编号对应的点线面
							int int_lineID=-1;
							// Each thumInfo entry starts with a pair giving an inclusive range of
							// mental-art indexes. The first entry whose range holds this art's
							// getIndex() is chosen.
							for (int j2 = 0; thumInfo!=null&&j2 < thumInfo.length; j2++) {
								int[][] intArr2_temp=thumInfo[j2];
								DebugLog.logVerbose(logTag,"1");
								if (intArr2_temp!=null) {
									int[] intArr_temp=intArr2_temp[0];
									DebugLog.logVerbose(logTag,"2长度："+(intArr_temp!=null?String.valueOf(intArr_temp.length):null));
									if (intArr_temp!=null&&intArr_temp.length==2) {
										if (intArr_temp[0]<=int_heartLawNum&&int_heartLawNum<=intArr_temp[1]) {
											int_lineID=j2;
											DebugLog.logVerbose(logTag,"3intArr_temp[0]："+intArr_temp[0]+"===> intArr_temp[1]:"+intArr_temp[1]);
											break;
										}
										
									}
								}
								
							}
								if (int_lineID!=-1) {
								int[][] intArr2_temp=thumInfo[int_lineID];
								DebugLog.logVerbose(logTag,"4");
								// The chosen entry must have exactly two rows; the first element
								// of its second row, times the art's level, is added. With no
								// matching range the art adds nothing.
								if (intArr2_temp!=null&&intArr2_temp.length==2) {
									DebugLog.logVerbose(logTag,"5");
									int[] intArr_temp=intArr2_temp[1];
									if (intArr_temp!=null) {
										DebugLog.logVerbose(logTag,"6");
										int_mentalValue=intArr_temp[0]*int_heartLawLevel+int_mentalValue;
										
									}
								}
							}
					}
				}
			}	
			}
			this.mentalCache=int_mentalValue;
		}
		return mentalCache;
	}
    /**
     * 精魄
     */
	public int getRefineValue() {
		// These logs run on every call, before the cache is checked.
		DebugLog.logVerbose(logTag,"==============================精魄 开始");
		DebugLog.printInts2D(refinInfo, "精魄的intArr2_refineInfor本地数组");
		if (refineCache<=0) {
			int int_refineValue=0;
			//角色
			for (int i = 0;roles!=null&& i < roles.length; i++) {
				//阵上的各个角色
				Partner2 role_temp=roles[i];
				DebugLog.logVerbose(logTag,"精魄数值的角色名字："+(role_temp!=null?role_temp.name:null));
				if (role_temp!=null) {
					Spirit []spirit_temp=role_temp.spirits;
					if (spirit_temp!=null) {
						DebugLog.logVerbose(logTag,"精魄数值的角色名字："+role_temp.name+"精魄的数量："+spirit_temp.length); 			
					}
					//精魄
					for (int j = 0;spirit_temp!=null&& j < spirit_temp.length; j++) {
						Spirit oneSpirit=spirit_temp[j];
						if (oneSpirit!=null) {
							//获取精魄的品质，等级
							int int_quality=oneSpirit.getCategory();
							int int_level=oneSpirit.getStar();
							DebugLog.logVerbose(logTag,"精魄的名字："+oneSpirit.getTitle()+"===>精魄的品质："+int_quality+"===>精魄的等级："+int_level); 			
							//查找对应品质的值
							for (int j2 = 0; refinInfo!=null&&j2 < refinInfo.length; j2++) {
								int []is=refinInfo[j2];
								DebugLog.logVerbose(logTag,"1");
								if (is!=null&&is.length==2) {
									DebugLog.logVerbose(logTag,"2");
									if (int_quality==is[0]) {
										DebugLog.logVerbose(logTag,"3"); 			
										int_refineValue=int_refineValue+is[1]*int_level;
									}
								}
							}
							
						}
					}
				}
			}
			this.refineCache=int_refineValue;	
		}
		DebugLog.logVerbose(logTag,"==============================精魄 结束");
		return refineCache;
	}
	
}
