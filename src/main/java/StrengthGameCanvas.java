/*
 * Runs a side-scrolling obstacle mini-game on a full-screen canvas. A kitten runs at a speed that
 * grows each tick, jumps hurdles and ducks under tunnels, and the game ends when its accumulated
 * distance reaches a target. A thread started by start() advances the state in run(), calls
 * checkCollisions() and updateFlash(), then repaints; paint() draws the scene layers and an
 * overlay for the current state. keyPressed() and keyReleased() set the shared jump, duck and
 * state fields that the loop and the drawing read. loadResources() must run before start(),
 * because reset() places obstacles using image widths. On the results screen the left soft key
 * credits training and money to the inventory.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StrengthGameCanvas extends Canvas implements Runnable {
	private MobilePet midlet = null;

	private GameUtil util = null;

	private Inventory inventory = null;

	/**
	 * background for enviroment
	 */
	public Background background = null;

	/**
	 * paint's intro branch wraps this to the panel width and splits it on newlines.
	 */
	private String helpText = "Make your kitten grow strong, help it run home while avoiding the obstacles." + " Press 'Up' to jump and 'Down' to duck.\n";

	private Image panelImage;

	private Image greenUpIcon;

	private Image redUpIcon;

	private Image moneyIcon;

	private Image menuIcon;

	private Image grassFarImage;

	private Image grassNearImage;

	private Image runSprite;

	private Image crawlSprite;

	private Image pointerImage;

	private Image powerBarImage;

	private Image positiveMsgs;

	private Image negativeMsgs;

	private Image gradientImage;

	/**
	 * Row of the three-row run strip that is shown; advanced on odd ticks and wrapped to 0 at 3.
	 */
	private int frameIndex = 0;

	/**
	 * One run frame is runWidth by runHeight; drawDog clips to this box and shifts the strip up by
	 * runHeight per frame, and collisions use runWidth.
	 */
	private int runWidth = 40;

	private int runHeight = 35;

	/**
	 * Height of one of the two crawl frames stacked vertically in crawlSprite.
	 */
	private int crawlHeight = 27;

	private int crawlWidth = 42;

	/**
	 * -1 means not jumping. A jump sets it to jumpFrames and run() counts it down on odd ticks, so
	 * it returns to -1 after jumpFrames+1 odd ticks; while it is not -1, hurdles cause no hit.
	 */
	private int jumpTimer = -1;

	/**
	 * Set from the speed band in run(), so jumps are shorter at higher speeds.
	 */
	private int jumpFrames = 8;

	private boolean ducking = false;

	private int crawlFrame = 0;

	/**
	 * Fixed left edge of the kitten; with runWidth 40 the hit box spans x 25 to 45.
	 */
	private int dogX = 15;

	/**
	 * Added to distance every running tick, then raised by one up to maxSpeed; a hit sets it to 0,
	 * or halves it with running shoes.
	 */
	private int speed = 0;

	private int maxSpeed = 500;

	private int distance = 0;

	/**
	 * With no hits, distance after n ticks is 0+1+...+(n-1), so the target is first reached on
	 * tick 448 (99681 + 447 = 100128).
	 */
	private int targetDistance = 100000;

	private int money = 0;

	private int hits = 0;

	private int canvasWidth;

	private int canvasHeight;

	private Thread gameThread = null;

	private int tick = 0;

	private int stateIntro = 0;

	private int stateRunning = 1;

	private int stateOver = 2;

	/**
	 * Goes from intro to running on any non-soft key, from running to over when distance reaches
	 * the target, and back to intro on reset().
	 */
	private int state = stateIntro;

	/**
	 * A negative value moves the far layer -farScroll pixels every tick; a value of zero or more
	 * moves it one pixel each time farTimer reaches it. nearScroll works the same way and also
	 * moves the obstacles.
	 */
	private int farScroll = -3;

	private int nearScroll = -5;

	private int farTimer = 0;

	private int nearTimer = 0;

	private int farOffset = 0;

	private int nearOffset = 0;

	private int groundOffset = 0;

	private int obstacleCount = 5;

	/**
	 * Each row is {x, type}; type indexes obstacleImages and obstacleWidths, 0 is a hurdle and 1
	 * a tunnel.
	 */
	private int obstacles[][];

	private Image obstacleImages[] = new Image[2];

	/**
	 * Widths used when an obstacle is recycled; createObstacles and checkCollisions read the image
	 * widths instead.
	 */
	private int obstacleWidths[] = { 15, 119 };

	/**
	 * Ticks left for the hit message; updateFlash counts it down and clears both show flags when
	 * it reaches 0.
	 */
	private int hitFlash = 0;

	/**
	 * Row of the message strip to show, picked from 0 to 3 at each hit.
	 */
	private int flashOffset = 0;

	private boolean showPositive = false;

	private boolean showNegative = false;

	/**
	 * Also the span in which a further hit is not counted, because hits register only while
	 * showNegative is false.
	 */
	private int hitDuration = 15;

	private boolean hasShoes = false;

	public StrengthGameCanvas(MobilePet midlet, Inventory inventory, GameUtil game_util) {
		// invoke Canvas constructor
		super();

		// Set before the size is read, so canvasWidth and canvasHeight cover the whole display.
		this.setFullScreenMode(true);

		this.midlet = midlet;

		this.util = game_util;

		this.inventory = inventory;

		this.canvasWidth = this.getWidth();

		this.canvasHeight = this.getHeight();

	}

	/**
	 * Load images
	 */
	public final void loadResources() {
		if (this.util.debug) {
			this.util.log("StrengthGameCanvas.loadResources()", true);
		}

		this.grassFarImage = util.loadImage("/games/train/grass0.png");

		this.grassNearImage = util.loadImage("/games/train/grass1.png");

		this.gradientImage = util.loadImage("/games/train/grad.png");

		this.runSprite = util.loadImage("/games/train/dogrun.png");

		this.crawlSprite = util.loadImage("/games/train/dogcrawl.png");

		// Array index equals the obstacle type, 0 hurdle and 1 tunnel, which drawHurdles,
		// drawTunnels and checkCollisions rely on.
		this.obstacleImages[0] = util.loadImage("/games/train/hurdle.png");

		this.obstacleImages[1] = util.loadImage("/games/train/tunnel.png");

		this.panelImage = util.loadImage("/game_panel.png");

		this.powerBarImage = util.loadImage("/games/train/powerbar.png");

		this.pointerImage = util.loadImage("/games/train/pointer.png");

		this.greenUpIcon = util.loadImage("/games/green_up.png");

		util.loadImage("/games/green_down.png");

		this.redUpIcon = util.loadImage("/games/red_up.png");

		util.loadImage("/games/red_down.png");

		this.moneyIcon = util.loadImage("/money.png");

		this.positiveMsgs = util.loadImage("/games/positive_msgs.png");

		this.negativeMsgs = util.loadImage("/games/negative_msgs.png");

		this.menuIcon = util.loadImage("/games/menu.png");

		if (this.util.debug) {
			this.util.log("StrengthGameCanvas.loadResources(): Resources loaded.", true);
		}
	}

	/**
	 * Release images and stop the game thread
	 */
	public final void purgeResources() {
		if (this.util.debug) {
			this.util.log("StrengthGameCanvas.purgeResources()", true);
		}

		// Clearing the reference makes run()'s loop stop at its next check.
		this.gameThread = null;

		this.gradientImage = null;

		this.grassFarImage = null;

		this.grassNearImage = null;

		this.crawlSprite = null;

		this.runSprite = null;

		this.obstacleImages[0] = null;

		this.obstacleImages[1] = null;

		this.pointerImage = null;

		this.powerBarImage = null;

		this.negativeMsgs = null;

		this.positiveMsgs = null;

		this.panelImage = null;

		this.greenUpIcon = null;

		this.redUpIcon = null;

		this.moneyIcon = null;

		this.menuIcon = null;

		if (this.util.forceGc) {
			System.gc();
		}

		if (this.util.debug) {
			this.util.log("StrengthGameCanvas.purgeResources(): Resources purged.", true);
		}
	}

	/**
	 * @return true when the images are not loaded
	 */
	public final boolean isPurged() {
		// Only the far grass image is tested, as the marker for the whole image set.
		if (this.grassFarImage == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Game loop: update while running, then repaint
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();

		// The loop runs only while this thread is the current gameThread; setting it to null or
		// starting a new thread ends this one.
		while (this.gameThread == thisThread) {

			if (this.state == this.stateRunning) {
				this.tick++;

				// increase distance depending on current speed
				this.distance = distance + speed;

				if (this.distance >= this.targetDistance) {
					System.out.println("final speed " + this.speed + " distance " + this.distance);
					// Shoes halve the hit count with integer division, e.g. 5 hits become 2.
					if (this.hasShoes) {
						this.hits = this.hits / 2;
					}
					this.state = stateOver;
					this.util.playSound("fanfare");
				}

				/**
				 * Adjust scrolling and jump length to the current speed
				 */

				if (this.speed < 100) {
					System.out.println("speed < 100");
					this.farScroll = -3;
					this.nearScroll = -5;
					this.jumpFrames = 8;
				} else if (this.speed < 200) {
					System.out.println("speed < 200");
					this.farScroll = -5;
					this.nearScroll = -7;
					this.jumpFrames = 6;
				} else if (this.speed < 300) {
					System.out.println("speed < 300");

					this.farScroll = -7;
					this.nearScroll = -9;
					this.jumpFrames = 5;
				} else if (this.speed < 400) {
					System.out.println("speed < 400");
					this.farScroll = -9;
					this.nearScroll = -11;
					this.jumpFrames = 4;
				}

				// No band covers speeds of 400 or more, so from 400 up the -9, -11 and 4 of the
				// last band stay set.
				if (this.speed < this.maxSpeed) {
					this.speed++;
				}
				// On odd ticks the animation advances at half the tick rate: the run strip cycles
				// 0, 1, 2 and the crawl strip 0, 1.
				if ((tick & 1) == 1) {
					if (this.background != null) {
						this.background.update();
					}
					this.frameIndex = this.frameIndex + 1;

					this.crawlFrame = this.crawlFrame + 1;

					if (this.frameIndex >= 3) {
						this.frameIndex = 0;
					}

					if (this.crawlFrame >= 2) {
						this.crawlFrame = 0;
					}

					// move ground
					this.groundOffset = this.groundOffset - 1;

					// reset when they have passed the view
					if (this.groundOffset == -this.canvasWidth) {
						this.groundOffset = 0;
					}

				}

				this.farTimer = farTimer + 1;

				this.nearTimer = nearTimer + 1;

				/*
				 * If we are jumping then decrement this at half the Tick rate.
				 */
				if (this.jumpTimer >= 0 && (tick & 1) != 0) {
					// The timer passes through 0 before reaching -1; at 0 hurdles are still
					// cleared but drawDog shows the running pose.
					this.jumpTimer--;
				}

				/*
				 * Increment the pixels the far background parallax values are offset by. When they have traversed the
				 * whole picture, reset the offset.
				 */
				if (this.farScroll < 0) {
					/*
					 * If the scrolling is < 0 then scroll by -farScroll pixels every frame, bypassing timing.
					 */

					this.farOffset = this.farOffset - this.farScroll;

					// Wrapping by subtracting keeps the overshoot; for a 200-pixel tile, 198 + 3 =
					// 201 becomes 1.
					if (this.farOffset >= this.grassFarImage.getWidth()) {
						this.farOffset = this.farOffset - this.grassFarImage.getWidth();
					}
				} else {
					/*
					 * Otherwise, move one pixel each time the timer reaches the delay.
					 */

					if (this.farTimer >= this.farScroll) {
						this.farOffset = this.farOffset + 1;

						// reset timer
						this.farTimer = 0;

						if (this.farOffset == this.grassFarImage.getWidth()) {
							this.farOffset = 0;
						}
					}
				}

				/*
				 * Increment the pixels the near background parallax values are offset by. When they have traversed the
				 * whole picture, reset the offset.
				 */
				if (this.nearScroll < 0) {
					/*
					 * If the scrolling is < 0 then scroll by -nearScroll pixels every frame, bypassing timing.
					 */

					this.nearOffset = this.nearOffset - this.nearScroll;

					if (this.nearOffset >= this.grassNearImage.getWidth()) {

						this.nearOffset = this.nearOffset - this.grassNearImage.getWidth();
					}
				} else {
					/*
					 * Otherwise, move one pixel each time the timer reaches the delay.
					 */

					if (this.nearTimer >= this.nearScroll) {

						this.nearOffset = this.nearOffset + 1;

						this.nearTimer = 0;

						if (this.nearOffset == this.grassNearImage.getWidth()) {
							this.nearOffset = 0;
						}
					}
				}

				// move obstacles
				for (int h = 0; h < this.obstacles.length; h++) {

					// move with the near layer, then check if it is off screen
					this.obstacles[h][0] = this.obstacles[h][0] + this.nearScroll;

					// An obstacle is recycled once its right edge passes the left screen edge,
					// e.g. a tunnel when x < -119.
					if (this.obstacles[h][0] < (-this.obstacleWidths[this.obstacles[h][1]])) {

						// search for obstacle with biggest x offset
						int lastHurdleIndex = -1;

						// Finds the obstacle farthest to the right other than h, so the recycled
						// one is queued behind all the others.
						int lastHurdleOffset = -1;

						for (int i = 0; i < this.obstacles.length; i++) {
							if (i != h) {
								if (lastHurdleIndex < 0 || this.obstacles[i][0] > lastHurdleOffset) {
									lastHurdleIndex = i;

									lastHurdleOffset = this.obstacles[i][0];
								}
							}
						}
						// add new hurdle, account for image width last obstacle and random space
						this.obstacles[h][1] = this.util.random(this.obstacleImages.length);

						// New x = farthest x + its width + two thirds of the screen + a random
						// part of half the screen; on a 240-pixel screen the base gap is 160 plus
						// util.random(120).
						this.obstacles[h][0] = lastHurdleOffset + this.obstacleWidths[this.obstacles[lastHurdleIndex][1]]
								+ (this.getWidth() / 3 * 2) + this.util.random(this.getWidth() / 2);

					}
				}

				// calculate collisions
				checkCollisions();

				// Runs after the moves, so collisions and the flash countdown use this tick's
				// positions.
				updateFlash();

			}

			// The timer covers only the repaint; the state update before it is not counted.
			long now = System.currentTimeMillis();

			this.repaint();

			this.serviceRepaints();

			/**
			 * Wait a little
			 */
			long duration = System.currentTimeMillis() - now;

			// If painting took under 50 ms the thread sleeps for the rest of 80 ms, e.g. 30 ms
			// painted gives a 50 ms sleep; otherwise the next tick follows at once.
			if (duration < 50) {
				try {
					Thread.sleep(80 - duration);
				} catch (Exception exception) {
				}
			}

		}
	}

	public final void start() {
		// reset() clears gameThread, so a new thread is always started here and any old loop
		// exits.
		this.reset();

		/**
		 * Spawn a new thread
		 */
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
	}

	private void stopThread() {

		this.gameThread = null;

	}

	/**
	 * Stop the game thread and return to the intro state
	 */
	public final void reset() {

		this.gameThread = null;

		this.state = this.stateIntro;

		this.farScroll = -3;

		this.nearScroll = -5;

		// This value lasts only until the first running tick, when run() sets jumpFrames from the
		// speed band.
		this.jumpFrames = 10;

		this.tick = 0;

		this.frameIndex = 0;

		this.jumpTimer = -1;

		this.ducking = false;

		this.speed = 0;

		this.distance = 0;

		this.hits = 0;

		this.money = 0;

		this.hitFlash = 0;

		this.flashOffset = 0;

		this.showPositive = false;

		this.showNegative = false;

		this.hasShoes = false;

		// The item name must match the inventory's name for the shoes exactly.
		if (this.inventory.getItemCount("running shoes") > 0) {
			this.hasShoes = true;
			System.out.println("nice pumps");

		}

		createObstacles();

	}

	private void createObstacles() {

		// Obstacles are placed left to right starting at the right screen edge; each type is
		// chosen after its position, and the position of h uses the type already chosen for h-1.
		this.obstacles = new int[this.obstacleCount][2];

		for (int h = 0; h < this.obstacleCount; h++) {

			if (h == 0) {
				this.obstacles[h][0] = this.getWidth();
			} else {
				this.obstacles[h][0] = this.obstacles[h - 1][0] + this.obstacleImages[this.obstacles[h - 1][1]].getWidth()
						+ (this.getWidth() / 3 * 2) + this.util.random(this.getWidth() / 2);
			}

			this.obstacles[h][1] = this.util.random(this.obstacleImages.length);

		}

	}

	// detect collisions
	private void checkCollisions() {
		for (int i = 0; i < this.obstacleCount; i++) {
			Image obstImage = this.obstacleImages[this.obstacles[i][1]];

			// The obstacle overlaps the hit box when its right edge is past 25 and its left edge
			// is before 45, e.g. a 15-pixel hurdle at x 12 spans 12 to 27 and hits.
			if ((this.obstacles[i][0] + obstImage.getWidth() > (this.dogX + 10)
					&& this.obstacles[i][0] < (this.dogX + this.runWidth) - 10)) {

				// tunnel
				if (this.obstacles[i][1] == 1) {
					// Ducking clears tunnels; jumping does not.
					if (ducking) {
						continue;
					}

					if (!this.showNegative) {
						// decrement speed
						this.speed = (hasShoes) ? this.speed / 2 : 0;

						this.hits = this.hits + 1;

						this.util.playSound("cathit");

						this.showNegative = true;

						this.hitFlash = this.hitDuration;

						// Picks one of the four rows of the negative message strip.
						this.flashOffset = this.util.random(4);

					}
					// hurdle
				} else {
					// Any jumpTimer other than -1, including 0, clears a hurdle.
					if (this.jumpTimer != -1) {
						continue;
					}
					if (!this.showNegative) {
						// decrement speed
						this.speed = (hasShoes) ? this.speed / 2 : 0;

						this.hits = this.hits + 1;

						this.util.playSound("cathit");

						this.showNegative = true;

						this.hitFlash = this.hitDuration;

						this.flashOffset = this.util.random(4);

					}
				}

			}
		}

	}

	public final void paint(Graphics g) {
		this.canvasWidth = this.getWidth();

		this.canvasHeight = this.getHeight();

		// The kitten is drawn after the hurdles but before the tunnels, so it appears in front of
		// hurdles and inside tunnels.
		this.drawBackground(g);

		this.drawHurdles(g);

		this.drawDog(g);

		this.drawTunnels(g);

		// draw plus or minus
		if (this.hitFlash != 0) {
			drawFlash(g);
		}

		g.setClip(0, 0, this.canvasWidth, this.canvasHeight);

		// centered x of the title image
		int titleX = (this.canvasWidth - this.util.titleImage.getWidth()) >> 1;

		int titleY = 2;

		if (this.state == this.stateIntro) {

			g.drawImage(this.util.titleImage, titleX, 2, Graphics.LEFT | Graphics.TOP);

			titleY += this.util.titleImage.getHeight() + 3;

			// draw panel background
			g.drawImage(this.panelImage, titleX, titleY, Graphics.LEFT | Graphics.TOP);

			titleY += 10;

			// draw text

			String help[] = StringUtil.split("\n", this.util.font.wrap(this.helpText, this.panelImage.getWidth() - 8));

			for (int i = 0; i < help.length; i++) {

				int textX = (this.canvasWidth - this.util.font.stringWidth(help[i])) >> 1;

				this.util.font.drawString(g, help[i], textX, titleY);

				titleY = titleY + this.util.font.height + 2;

			}

			// draw title
			String title = "Exercise Time!";

			this.util.font.drawString(g, title, (this.canvasWidth - this.util.font.stringWidth(title)) >> 1, 8);

			// menu icon
			g.drawImage(this.menuIcon, 5, this.getHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);

		} else if (this.state == this.stateRunning) {
			// draw powerbar
			titleX = (this.canvasWidth - this.powerBarImage.getWidth()) >> 1;

			g.drawImage(this.powerBarImage, titleX, 2, Graphics.LEFT | Graphics.TOP);

			// The ratio in percent is used directly as a pixel offset, so the pointer moves up to
			// 100 pixels across the bar; 50000 of 100000 puts it 50 pixels in.
			int percentage = (distance * 100) / this.targetDistance;

			// draw pointer
			g.drawImage(this.pointerImage, titleX + percentage, 2, Graphics.LEFT | Graphics.TOP);

			// menu icon
			g.drawImage(this.menuIcon, 5, this.getHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);

		} else if (this.state == this.stateOver) {

			g.drawImage(this.util.titleImage, titleX, 2, Graphics.LEFT | Graphics.TOP);

			titleY += this.util.titleImage.getHeight() + 3;

			// draw panel background
			g.drawImage(this.panelImage, titleX, titleY, Graphics.LEFT | Graphics.TOP);

			String title = "Exercise Over!";

			this.util.font.drawString(g, title, (this.canvasWidth - this.util.font.stringWidth(title)) >> 1, 8);

			// draw options
			this.util.drawSoftKey(g, this, "Continue");

			int textY = titleY + 8;

			int msgOffset = 15;

			int textX = titleX + msgOffset;

			// draw text
			int messageWidth = 0;

			int msgX = 0;

			// Ratings use the same hit bands as the training result in keyPressed.
			if (this.hits == 0) {
				messageWidth = this.util.font.stringWidth("\"Perfect Run!\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Perfect Run!\"", msgX, textY);

			} else if (this.hits < 2) {
				messageWidth = this.util.font.stringWidth("\"Very Good!\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Very Good!\"", msgX, textY);

			} else if (this.hits < 4) {
				messageWidth = this.util.font.stringWidth("\"Not bad!\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Not bad!\"", msgX, textY);

			} else if (this.hits < 6) {
				messageWidth = this.util.font.stringWidth("\"Could do better\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Could do better\"", msgX, textY);

			} else if (this.hits < 8) {
				messageWidth = this.util.font.stringWidth("\"Needs Practice\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Needs Practice\"", msgX, textY);

			} else if (this.hits >= 8) {
				messageWidth = this.util.font.stringWidth("\"Oh dear!\"");

				msgX = (this.canvasWidth >> 1) - (messageWidth >> 1);

				this.util.font.drawString(g, "\"Oh dear!\"", msgX, textY);

			}

			textY = textY + this.util.font.height + 2;

			// Each hit costs 70 from a 500 base, e.g. 3 hits give 290; 8 hits would give -60, so
			// it is clamped to 0.
			this.money = 500 - (hits * 70);

			if (this.money < 0) {
				this.money = 0;
			}

			this.util.font.drawString(g, "Money", textX, textY);

			g.drawImage(this.moneyIcon, textX + 60, textY, Graphics.LEFT | Graphics.TOP);

			this.util.font.drawString(g, Integer.toString(this.money), textX + 60 + this.moneyIcon.getWidth() + 3, textY);

			// finish money line

			textY = textY + this.util.font.height + 2;

			this.util.font.drawString(g, "Training", textX, textY);

			g.drawImage(this.greenUpIcon, textX + 60, textY, Graphics.LEFT | Graphics.TOP);

			textY = textY + this.util.font.height + 2;

			this.util.font.drawString(g, "Happiness", textX, textY);

			g.drawImage(this.greenUpIcon, textX + 60, textY, Graphics.LEFT | Graphics.TOP);

			textY = textY + this.util.font.height + 2;

			this.util.font.drawString(g, "Hunger", textX, textY);

			g.drawImage(this.redUpIcon, textX + 60, textY, Graphics.LEFT | Graphics.TOP);
		}
	}

	private void drawFlash(Graphics g) {
		int offsetX = this.dogX;

		int offsetY = (this.canvasHeight - this.runHeight - 25);

		// The message rises as hitFlash counts down: at 15 it is 5 pixels above offsetY, at 1 it
		// is 19 pixels above.
		int flashY = offsetY - (20 - this.hitFlash);

		if (this.showNegative) {
			// The clip shows one 11-pixel row, and the strip is shifted up by flashOffset rows so
			// that the chosen message sits in it.
			g.setClip(offsetX, flashY, this.negativeMsgs.getWidth(), 11);

			g.drawImage(this.negativeMsgs, offsetX, flashY - (this.flashOffset * 11), Graphics.LEFT | Graphics.TOP);

		} else if (this.showPositive) {
			g.setClip(offsetX, flashY, this.positiveMsgs.getWidth(), 9);

			g.drawImage(this.positiveMsgs, offsetX, flashY - (this.flashOffset * 9), Graphics.LEFT | Graphics.TOP);
		}

		// The full clip is restored so the later overlay drawing is not cut off.
		g.setClip(0, 0, this.canvasWidth, this.canvasHeight);

	}

	private void updateFlash() {
		if (this.hitFlash > 0) {
			this.hitFlash--;

			if (this.hitFlash == 0) {
				this.showNegative = false;

				this.showPositive = false;
			}
		}
	}

	private void drawBackground(Graphics g) {
		// draw background using background class
		if (this.background != null) {
			this.background.draw(g);

		} else {
			g.setColor(0x99ccff);

			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

		}

		// The near grass sits on the bottom edge, and the far grass is placed directly above it.
		int grassY = (this.canvasHeight - this.grassNearImage.getHeight());

		// draw grad
		g.drawImage(this.gradientImage, 0, this.canvasHeight - 20, Graphics.LEFT | Graphics.BOTTOM);

		// draw grass near first image
		g.drawImage(this.grassNearImage, -this.nearOffset, grassY, Graphics.LEFT | Graphics.TOP);

		// draw grass near last tile
		g.drawImage(this.grassNearImage, this.grassNearImage.getWidth() - this.nearOffset, grassY,
				Graphics.LEFT | Graphics.TOP);

		int grassFarY = grassY - this.grassFarImage.getHeight();

		// draw grass far first tile
		g.drawImage(this.grassFarImage, -this.farOffset, grassFarY, Graphics.LEFT | Graphics.TOP);

		// draw grass far last tile
		g.drawImage(this.grassFarImage, this.grassFarImage.getWidth() - this.farOffset, grassFarY,
				Graphics.LEFT | Graphics.TOP);
	}

	private void drawHurdles(Graphics g) {
		for (int i = 0; i < this.obstacles.length; i++) {

			// draw hurdle
			if (this.obstacles[i][1] != 1) {
				int x = this.obstacles[i][0];
				Image image = this.obstacleImages[this.obstacles[i][1]];
				// Only obstacles with some part on screen are drawn.
				if (x < this.canvasWidth && x >= -image.getWidth()) {
					// Hurdles stand 13 pixels above the bottom edge; tunnels in drawTunnels stand
					// 18.
					g.drawImage(image, x, this.canvasHeight - image.getHeight() - 13, Graphics.LEFT | Graphics.TOP);
				}

			}
		}

	}

	private void drawTunnels(Graphics g) {
		for (int i = 0; i < this.obstacles.length; i++) {

			// draw tunnel
			if (this.obstacles[i][1] == 1) {
				int x = this.obstacles[i][0];
				Image image = this.obstacleImages[this.obstacles[i][1]];
				if (x < this.canvasWidth && x >= -image.getWidth()) {
					g.drawImage(image, x, this.canvasHeight - image.getHeight() - 18, Graphics.LEFT | Graphics.TOP);
				}

			}
		}

	}

	private void drawDog(Graphics g) {
		// Running baseline; jump poses are drawn relative to it.
		int runY = (this.canvasHeight - this.runHeight - 22);

		// A jump draws frame 0 at 15 pixels up on its first and last counts, 20 on the second and
		// next-to-last, and 25 in between.
		if (this.jumpTimer > 0) {

			// jump - first and last frames
			if (this.jumpTimer == 1 || this.jumpTimer == this.jumpFrames) {
				g.setClip(this.dogX, (runY - 25) + 10, this.runWidth, this.runHeight);

				g.drawImage(this.runSprite, this.dogX, (runY - 25) + 10, Graphics.LEFT | Graphics.TOP);

			}
			// jump - mid points
			else if (this.jumpTimer == 2 || this.jumpTimer == this.jumpFrames - 1) {
				g.setClip(this.dogX, (runY - 25) + 5, this.runWidth, this.runHeight);

				g.drawImage(this.runSprite, this.dogX, (runY - 25) + 5, Graphics.LEFT | Graphics.TOP);
			} else {
				g.setClip(this.dogX, runY - 25, this.runWidth, this.runHeight);

				g.drawImage(this.runSprite, this.dogX, runY - 25, Graphics.LEFT | Graphics.TOP);
			}
		} else if (this.ducking) {
			g.setClip(this.dogX, this.canvasHeight - this.crawlHeight - 20, this.crawlWidth, this.crawlHeight);

			// The crawl strip is shifted up by crawlHeight per frame so the selected one of its
			// two frames is in the clip.
			g.drawImage(this.crawlSprite, this.dogX, (this.canvasHeight - this.crawlHeight - 20) - (this.crawlHeight * this.crawlFrame),
					Graphics.LEFT | Graphics.TOP);

		} else {

			g.setClip(this.dogX, runY, this.runWidth, this.runHeight);

			g.drawImage(this.runSprite, this.dogX, runY - (this.runHeight * this.frameIndex), Graphics.LEFT | Graphics.TOP);

		}

		g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
	}

	public final void keyPressed(int keyCode) {
		// && binds tighter than ||, so this reads as (no alternate keys and -6) or (alternate keys
		// and -21 or 21).
		if (!this.util.altSoftKeys && keyCode == -6 || (this.util.altSoftKeys && (keyCode == -21 || keyCode == 21))) {

			// check decision
			if (this.state == this.stateOver) {
				// Training falls with hits: 0 gives 100, 1 gives 80, 2-3 give 60, 4-5 give 50, 6-7
				// give 40, 8 or more give 30.
				int result = 100;

				if (this.hits == 0) {
					result = 100;
				} else if (this.hits < 2) {
					result = 80;
				} else if (this.hits < 4) {
					result = 60;
				} else if (this.hits < 6) {
					result = 50;
				} else if (this.hits < 8) {
					result = 40;
				} else if (this.hits >= 8) {
					result = 30;
				}

				this.inventory.addTraining(result);

				// money is set only by paint's game-over branch, so this adds the amount computed
				// in that screen's last paint.
				this.inventory.addMoney(this.money);

			}
			this.stopThread();

			this.midlet.showMainMenu();

		} else if ((!this.util.altSoftKeys) && keyCode == -7 || (this.util.altSoftKeys && (keyCode == -22 || keyCode == 22))) {
			// right soft key is ignored
		} else if (this.state == this.stateIntro) {
			// Any key other than the soft keys starts the run.
			this.state = this.stateRunning;
		} else if (this.state == this.stateRunning) {
			int action = getGameAction(keyCode);
			if (action == Canvas.UP) {
				// jump
				if (this.jumpTimer == -1) {
					this.ducking = false;

					this.jumpTimer = this.jumpFrames;
				}
			} else if (action == Canvas.DOWN) {
				// Ducking is refused in mid-jump; it stays on until DOWN is released.
				if (this.jumpTimer == -1) {
					this.ducking = true;
				}

			}

		}
	}

	public final void keyReleased(int keyCode) {
		// Releasing DOWN ends ducking in every state, including when ducking was not set.
		int action = getGameAction(keyCode);
		if (action == Canvas.DOWN) {
			this.ducking = false;
		}

	}
}
