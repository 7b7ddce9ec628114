package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board implements Scene,Drawable,MapResources {
	public LevelMap levelMap;
	public Sprite player,npc,enemy,bg;
	
	public static final int LIMIT=GameCanvas.viewX;
	public static final int ORIGIN_Y=GameCanvas.viewY;
	public static final int STAGE_RANGE=GameCanvas.viewWidth;
	public static final int AREA_HEIGHT=GameCanvas.viewHeight;

	
	public static boolean paused2=false;
	
	public ImageList tileA,batch,animations,tileC,tileD;
	private ScrollText progressBar;
	public String[] labels2;
	
	public int state=0;
	public ImageList bounds;
	
	public Sprite focus;
	
	public Sprite moveTo;
	public int damageTaken;
	
	public int mode;
	private ScrollText advanceIcon;

	private int gap=0;
	private int skipTimer=0;
	public static int bubbleLeft=0;
	public static int bubbleTop=0;
	public static int arrowX=0;
	public static int score=0;
	

	
	public Sprite boss,target;
	
	private byte flags;
	private int countdown2,hitCount;
	
	private int blinkCount2,mapOffset;private int cameraX;

	private int nameWidth;
	

	
	private int fontSize;	
	
	private final void drawBossFrame(Graphics g){
		// Nothing is drawn unless both the text and the frame images exist. An exception stops the
		// frame partway through and is only printed.
		if(progressBar!=null&&tileD!=null){
			try {
				int lw=tileD.getImageWidth(0);
				int lh=tileD.getImageHeight(0),bdh=tileD.getImageHeight(1);
				Flags.fillRect(g,LIMIT+bdh,ORIGIN_Y+bdh,STAGE_RANGE-(bdh<<1),lh*3-(bdh<<1),-10007528);
				tileD.drawRegion(g,0,LIMIT,ORIGIN_Y,STAGE_RANGE,AREA_HEIGHT,0,20);
				tileD.drawRegion(g,0,LIMIT,ORIGIN_Y+(lh<<1),STAGE_RANGE,AREA_HEIGHT,1,20);
				tileD.drawRegion(g,0,LIMIT+(STAGE_RANGE-lw),ORIGIN_Y,STAGE_RANGE,AREA_HEIGHT,2,20);
				tileD.drawRegion(g,0,LIMIT+(STAGE_RANGE-lw),ORIGIN_Y+(lh<<1),STAGE_RANGE,AREA_HEIGHT,3,20);
				// top/bottom and left/right borders of the frame
				for(int i=0;i<2;i++){
					Flags.drawLine(g,LIMIT+lw,ORIGIN_Y+bdh+i*(lh*3-bdh*3+6),
							LIMIT+lw+(STAGE_RANGE-(lw<<1)),ORIGIN_Y+bdh+i*(lh*3-bdh*3+6), -13558784);
					Flags.drawLine(g,LIMIT+lw,ORIGIN_Y+bdh+1+i*(lh*3-bdh*3+4),
							LIMIT+lw+(STAGE_RANGE-(lw<<1)),ORIGIN_Y+bdh+1+i*(lh*3-bdh*3+4), 12094003);
					Flags.fillRect(g,LIMIT+lw,ORIGIN_Y+bdh+2+i*(lh*3-bdh*3+1), STAGE_RANGE-(lw<<1),2, -7852);
					Flags.drawLine(g,LIMIT+lw,ORIGIN_Y+bdh+4+i*(lh*3-bdh*3-2),
							LIMIT+lw+(STAGE_RANGE-(lw<<1)),ORIGIN_Y+bdh+4+i*(lh*3-bdh*3-2), -4683213);
					Flags.drawLine(g,LIMIT+lw,ORIGIN_Y+bdh+5+i*(lh*3-bdh*3-4),
							LIMIT+lw+(STAGE_RANGE-(lw<<1)),ORIGIN_Y+bdh+5+i*(lh*3-bdh*3-4), -10007528);
					Flags.drawLine(g,LIMIT+lw,ORIGIN_Y+bdh+6+i*(lh*3-bdh*3-6),
							LIMIT+lw+(STAGE_RANGE-(lw<<1)),ORIGIN_Y+bdh+6+i*(lh*3-bdh*3-6), -13558784);
					Flags.drawLine(g,LIMIT+bdh+i*(STAGE_RANGE-bdh*3+6),ORIGIN_Y+lh,
							LIMIT+bdh+i*(STAGE_RANGE-bdh*3+6),ORIGIN_Y+lh+lh, -13558784);
					Flags.drawLine(g,LIMIT+bdh+1+i*(STAGE_RANGE-bdh*3+4),ORIGIN_Y+lh,
							LIMIT+bdh+1+i*(STAGE_RANGE-bdh*3+4),ORIGIN_Y+lh+lh, 12094003);
					Flags.fillRect(g,LIMIT+bdh+2+i*(STAGE_RANGE-bdh*3+1),ORIGIN_Y+lh,2,lh,-7852);
					Flags.drawLine(g,LIMIT+bdh+4+i*(STAGE_RANGE-bdh*3-2),ORIGIN_Y+lh,
							  LIMIT+bdh+4+i*(STAGE_RANGE-bdh*3-2),ORIGIN_Y+lh+lh, -4683213);
					Flags.drawLine(g,LIMIT+bdh+5+i*(STAGE_RANGE-bdh*3-4),ORIGIN_Y+lh,
							LIMIT+bdh+5+i*(STAGE_RANGE-bdh*3-4),ORIGIN_Y+lh+lh, -10007528);
					Flags.drawLine(g,LIMIT+bdh+6+i*(STAGE_RANGE-bdh*3-6),ORIGIN_Y+lh,
							LIMIT+bdh+6+i*(STAGE_RANGE-bdh*3-6),ORIGIN_Y+lh+lh, -13558784);
				}
				if(progressBar!=null)progressBar.paintAt(g,LIMIT+bdh+4-3,ORIGIN_Y+bdh+4,STAGE_RANGE-(bdh<<1),lh*3-(bdh<<1),3);
			} catch (Exception localException){localException.printStackTrace();}
		}
	  }
	
	private final void drawSpeech(Graphics g){
		damageTaken+=15;
		// The bubble grows 15 px wider and 10 px taller per call and is clamped to the image size;
		// bits 2 and 4 record each limit. With an image 100 wide, the seventh call reaches 105 and
		// is clamped to 100.
		if(damageTaken>=bounds.getImageWidth(0)){
			damageTaken=bounds.getImageWidth(0);
			flags|=2;
		}
		mode+=10;
		if(mode>=bounds.getImageHeight(0)){
			mode=bounds.getImageHeight(0);
			flags|=4;
		}
		
		// The clip is saved here because the icon below is drawn under a narrower clip, and it is
		// restored at the end of the method.
		int ca=g.getClipX(),cb=g.getClipY(),
				cc=g.getClipWidth(),cd=g.getClipHeight();
		int frame=0;
		// The parity of gap, set from focusFlags in layoutBubble, picks the mirrored frame and
		// which sprite the marker follows.
		if(gap%2==0){
			if(focus.flipBits!=0) frame=2;
			Flags.drawFrame(g,bounds.images[0],bubbleLeft,bubbleTop,damageTaken,mode,frame);
		}
		else if(focus.flipBits==0)Flags.drawFrame(g,bounds.images[0],bubbleLeft,bubbleTop,damageTaken,mode,2);
		else Flags.drawFrame(g,bounds.images[0],bubbleLeft,bubbleTop,damageTaken,mode,frame);
		g.setClip(bubbleLeft-2,bubbleTop+10,137,80);
		// the bubble has fully grown in both directions
		if((flags&2)!=0&&(flags&4)!=0){
			if(this.target==null){
				if(gap%2==0)this.target=spawnPickup(player.x,player.y-player.pivotY-20,5,(byte)0);
				else this.target=spawnPickup(player.x,player.y-player.pivotY-20,5,(byte)0);
			}else{
				if(gap%2==0)this.target.setPosition(focus.x,focus.y-focus.pivotY-20);
				else this.target.setPosition(moveTo.x,moveTo.y-moveTo.pivotY-20);
			}
			if(gap%2==0);
			advanceIcon.paint(g,arrowX,score);
		}
		// Restore the caller's clip so later drawing is not cut to the bubble area.
		g.setClip(ca,cb,cc,cd);
		skipTimer++;
		// The hint blinks over a 17-call cycle. It is shown while skipTimer is 1 to 8, hidden from
		// 9 to 17, and the counter then resets to 0.
		if(skipTimer>0&&skipTimer<=8)
			Flags.drawText(g,"按0键跳过当前对话",-1,-1,STAGE_RANGE>>1,AREA_HEIGHT-20,0,0,0,3);
		if(skipTimer>16)skipTimer=0;
		
	  }

	/**
	 * Places the bubble beside the speaker on the side it faces. When paused with odd focusFlags,
	 * it is placed over the other sprite instead.
	 */
	private void layoutBubble(int focusFlags,Sprite speaker,Sprite other,boolean paused){
		if(speaker.flipBits==0){
			if(speaker.spriteIndex==47)
				bubbleLeft=boss.x-LevelMap.cameraX-bounds.getImageWidth(0)+70+player.pivotX;
			else bubbleLeft=speaker.x-LevelMap.cameraX-bounds.getImageWidth(0)+70+speaker.pivotX;
			if(paused&&focusFlags%2!=0)
				bubbleLeft=other.x-LevelMap.cameraX-70-other.pivotX;
		}
		else{
			if(speaker.spriteIndex==47)
				bubbleLeft=boss.x-LevelMap.cameraX-70-player.pivotX;
			else bubbleLeft=speaker.x-LevelMap.cameraX-70-speaker.pivotX;
			if(paused&&focusFlags%2!=0)
				bubbleLeft=other.x-LevelMap.cameraX-bounds.getImageWidth(0)+70+other.pivotX;
		}
		bubbleTop=speaker.y-LevelMap.cameraY-(speaker.spriteIndex==47?other.pivotY:speaker.spriteIndex==3?speaker.pivotY:speaker.getBoxHeight(1))-bounds.getImageHeight(0)-30;
		if(paused&&focusFlags%2!=0)
			bubbleTop=other.y-LevelMap.cameraY-(other.spriteIndex==3?other.pivotY:other.getBoxHeight(1))-bounds.getImageHeight(0)-30;
		// The advance icon is anchored 9 px right of and 10 px below the bubble's corner.
		arrowX=bubbleLeft+9;
		score=bubbleTop+10;
		gap=focusFlags;
	}
	

	private final void drawCounter(Graphics g){
		if(tileA!=null)
			Flags.drawFrame(g,tileA.images[0+blinkCount2],LIMIT,ORIGIN_Y,STAGE_RANGE,AREA_HEIGHT,0);
		else Flags.fillRect(g,LIMIT,ORIGIN_Y,STAGE_RANGE,AREA_HEIGHT,-11023914);
		// A negative countdown is shown as 0, and the number is hidden once hitCount reaches 3.
		if(hitCount<3)
			Flags.drawNumber(g,animations,'0',2,new StringBuffer(String.valueOf(Math.max(countdown2,0))).toString(),LIMIT,ORIGIN_Y-10+animations.getImageHeight(10)+4,STAGE_RANGE,AREA_HEIGHT,17);

	}


	private final void layoutIcons(){
		int menuW=animations.getImageWidth(11);
		int menuH=animations.getImageHeight(11);
		int helpW=animations.getImageWidth(12);
		int helpH=animations.getImageHeight(12);
		// Icons are kept 2 px inside the canvas edges.
		int maxX=GameCanvas.canvasWidth-2;
		int maxY=GameCanvas.canvasHeight-2;
		Widget menuIcon;
		GameCanvas.showDialog(menuIcon=new Widget(Widget.MENU, animations.images[11]),
				menuW,menuH,1,1,maxX,maxY,36);

		Widget helpIcon;
		GameCanvas.showDialog(helpIcon=new Widget(Widget.HELP, animations.images[12]), helpW,
				helpH,1,1,maxX,maxY,40);

	}
	    
	
	private void drawSprites(Graphics g,int roleY){
		// Each sprite is made visible only for its own draw and is hidden again afterwards.
		if(bg!=null){
			bg.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>2)-4,LevelMap.cameraY+54);
			bg.visible=true;
			if(bg.animationIndex==1)
				bg.draw(g);
			bg.visible=false;
		}
		if(enemy!=null){
			enemy.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>1),LevelMap.cameraY+roleY);
			enemy.visible=true;
			enemy.draw(g);
			enemy.visible=false;
		}
		if(npc!=null){
			placeSprite(npc,0,0);
			npc.setPosition(LevelMap.cameraX+(LevelMap.viewWidth>>1),LevelMap.cameraY+roleY);
			npc.visible=true;
			npc.draw(g);
			npc.visible=false;
		}
	}
	
	
	private final void drawLabel(Graphics g,String label){
		// The box ends at mapOffset, so the label is right-aligned to that x.
		Flags.fillRect(g,mapOffset-nameWidth,cameraX-(Flags.lineHeight+fontSize),nameWidth,Flags.lineHeight+fontSize,-1996488705);
		Flags.setFont(8);
		Flags.drawText(g,label,mapOffset-nameWidth,cameraX-(Flags.lineHeight+fontSize/2),
				-16777216,-1,0);

	}
	

	

	
	
	private void loadBossSprites(int id){
			// Loads only once, so later calls ignore id while batch is set.
			if(batch==null){
				Flags.openPak("/bossUI.pak");
				batch=new ImageList();
				batch.add(Flags.loadImage(id));
				Flags.closePak();
			}
	}
	
	
	/**
	 * Edges are inclusive, so a point at destX+destW or destY+destH still counts as inside, making
	 * the hit area one pixel larger than the size given.
	 */
	public static final boolean isTouchIn(int destX,int destY,int destW,int destH){
		if(GameCanvas.pointerX < destX||GameCanvas.pointerX>destX+destW||GameCanvas.pointerY<destY||GameCanvas.pointerY>destY+destH)
			return false;
		return true;
	}

	

}
