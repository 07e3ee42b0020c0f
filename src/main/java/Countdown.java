import javax.microedition.lcdui.Graphics;

/** 便捷购买银两：银两不够时弹出的购买界面，显示可购买的银两和短信资费，确定键发送短信购买，倒计时结束或按返回键关闭；打开期间 GameScene.quickBuyOpen 为 true，宿主界面把绘制和按键交给它。 */
public final class Countdown implements KeyHandler {
	// 倒计时起点和终点（毫秒）
	private int fromTime, toTime;
	private long startTime;
	private RichText panel;
	// 本次购买可获得的银两（/bin/smsmenu.txt 中银两计费点的 buyCount）
	private short silver;
	// 短信发送中
	private boolean busy;
	// 已显示发送结果（失败提示）
	private boolean finished;
	private short leftMargin, topY, panelWidth, panelHeight;

	public Countdown(int fromTime, int toTime) {
		this.fromTime = fromTime;
		this.toTime = toTime;
		leftMargin = (short) (GameView.borderMargin + 11);
		topY = (short) (GameView.topOffset + 32 + TextUtil.lineHeight);
		panelWidth = (short) (Game.instance.screenWidth - (leftMargin << 1));
		panelHeight = (short) ((Game.instance.screenHeight - topY - (TextUtil.lineHeight << 1) - 4) / TextUtil.lineHeight * TextUtil.lineHeight + 6);
	}

	public final void start() {
		String text = TextUtil.readText("/bin/smsmenu.txt");
		String[][] entries = TextUtil.parseTable(text, "menu:", "end", "=");
		short[] counts = TextUtil.getShortList(text, "buyCount:", "end", "=");
		silver = 0;
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i].length >= 4 && TextUtil.parseByte(entries[i][3]) == ShopScreen.itemTable[8][0]) {
				if (counts != null && i < counts.length) {
					silver = counts[i];
				}
				break;
			}
		}

		busy = false;
		finished = false;
		ShopScreen.currentSms = null;
		ShopScreen.smsRetrying = false;
		buildPanel();
		startTime = System.currentTimeMillis();
	}

	private void buildPanel() {
		RichText text = new RichText();
		text.setOrigin(leftMargin, topY);
		text.setSize(panelWidth, panelHeight);
		text.appendText("银两不够了，现在购买可立即获得银两" + silver + "#是否购买？", "#", 0xFFDA26);
		ShopScreen.appendSmsInfo(text, ShopScreen.itemTable[8][0]);
		text.computePages();
		panel = text;
	}

	private void showResult(String message) {
		RichText text = new RichText();
		text.setOrigin(leftMargin, topY);
		text.setSize(panelWidth, panelHeight);
		text.appendText(message, "\n", 0);
		text.computePages();
		panel = text;
		finished = true;
	}

	private void close() {
		ShopScreen.currentSms = null;
		ShopScreen.smsRetrying = false;
		Game.instance.world.quickBuyOpen = false;
	}

	public final void paint(Graphics g) {
		long left = fromTime - (System.currentTimeMillis() - startTime);
		if (!busy && left <= toTime) {
			close();
			return;
		}

		GameView.paintBackground(g);
		GameView.paintSoftkeys(g);
		g.setColor(0xFFDA26);
		g.drawString("便捷购买银两", Game.instance.screenWidth / 2, GameView.titleY, 17);
		if (panel != null) {
			panel.drawPage(g, 0);
		}

		if (busy) {
			g.setColor(0);
			g.drawString("请稍候…", Game.instance.screenWidth / 2, Game.instance.screenHeight / 2, 33);
		} else {
			g.setColor(0xFFDA26);
			g.drawString((left - toTime + 999) / 1000 + "秒后自动返回", Game.instance.screenWidth / 2, Game.instance.screenHeight - TextUtil.lineHeight - 4, 17);
		}
	}

	public final void handleKeyInput(int key) {
		if (busy) {
			return;
		}

		TextRenderer.reset();
		if (key == KeyCode.rightSoft || (finished && ((key == 8) || (key == KeyCode.leftSoft)))) {
			close();
		} else if ((key == 8) || (key == KeyCode.leftSoft)) {
			if (panel != null && panel.isLastPage()) {
				sendSms();
			}
		} else if (((key == 1) || (key == 6)) && (panel != null)) {
			panel.turnPage(key);
		}
	}

	private void sendSms() {
		// 已达到消费上限时所有计费点免费，同 ShopScreen
		if (SmsConfig.maxPayTotal > 0 && ShopScreen.totalSpent >= SmsConfig.maxPayTotal) {
			grant();
			return;
		}

		String[] sms = ShopScreen.currentSms;
		if (sms == null) {
			showResult("发送失败,请检查:\n1.手机欠费停机");
			return;
		}

		busy = true;
		String number = sms[5];
		String command = sms[6];
		if (ShopScreen.smsRetrying) {
			number = sms[3];
			command = sms[4];
		}

		SmsSender.send(command, number, TextUtil.parseByte(sms[7]) * 100, this);
	}

	private void grant() {
		GameData.money += silver;
		ShopScreen.pruneSmsRecords();
		ShopScreen.saveState();
		close();
		Game.instance.showMessage("购买成功，获得银两" + silver, true);
	}

	/** 短信发送结果：0 成功，1 失败，2 无发送权限。 */
	public final void onKey(int result) {
		if (result == 0) {
			String[] sms = ShopScreen.currentSms;
			if (ShopScreen.smsRetrying) {
				ShopScreen.smsRetrying = false;
				buildPanel();
			} else if (sms != null) {
				ShopScreen.totalSpent += TextUtil.parseByte(sms[7]);
				ShopScreen.recordSmsSent(ShopScreen.itemTable[8][0]);
				if (TextUtil.parseByte(sms[1]) >= TextUtil.parseByte(sms[8])) {
					grant();
				} else {
					buildPanel();
					ShopScreen.saveState();
				}
			}
		} else if (result == 1) {
			showResult("发送失败,请检查:\n1.手机欠费停机");
		} else if (result == 2) {
			showResult("发送失败,请检查:\n1.短信发送权限是否被禁用");
		}

		startTime = System.currentTimeMillis();
		busy = false;
	}
}
