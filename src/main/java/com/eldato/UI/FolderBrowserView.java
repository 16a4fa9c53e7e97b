/*
 * Lets the user pick an image from external storage through two OpenGL-drawn grids: folders first,
 * then the image rows of one folder. Each draw builds whichever grid is missing for the current
 * folderState, draws it, draws the popup button and then carries out any release the button asked
 * for. The folder grid comes from a recursive scan that collects one FolderInfo per directory
 * holding matching files. The file grid is cut from the FolderInfo given to setFolderInfo. A
 * FolderLoopThread started in the constructor receives the rows queued for loading, and recycle
 * stops it and frees every row.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class FolderBrowserView extends Widget{
	/**
	 * Items per grid row, computed when that grid is built; 0 until then.
	 */
	int folderColumns = 0;
	int fileColumns = 0;
	ItemList folderGrid;
	ItemList fileGrid;
	final SocialPhotoScreen host;
	/**
	 * Values of folderState: 1 shows the folder grid, 2 shows the file grid built from fiTemp.
	 */
	int stateFolder = 1;
	int stateFile = 2;
	/**
	 * Counts every GetFolderPicture call, including calls on paths that are then skipped.
	 */
	int dirsScanned = 0;
	private FolderInfo fiTemp;//用来当传递参数的
	/**
	 * FolderInfo entries in the order the scan finishes folders, so a subfolder comes before its
	 * parent.
	 */
	private List lstMap = new ArrayList();//用来放文件夹信息的容器
	int folderState;
	private Button2 popup;
	/**
	 * Set by the popup's click listener and acted on at the end of the next draw.
	 */
	boolean needRelease;
	int folderCellWidth = 190;
	int folderCellHeight = 190;
	int folderIconWidth = 185;
	int folderIconHeight = 185;
	
	int fileCellWidth = 145;
	int fileCellHeight = 145;
	int fileIconWidth = 140;
	int fileIconHeight = 140;

	/**
	 * Refers to this view; rows reach checkBitmaps and recycle through it.
	 */
	FolderBrowserView browser;
	FolderLoopThread loader;
	Thread loaderThread;
	
	public FolderBrowserView(final SocialPhotoScreen host, Context context) {
		super(context);
		this.host = host;
		init();
		browser = this;
		// The loader thread starts at construction and runs until recycle stops it.
		loader = new FolderLoopThread(this);
		loaderThread = new Thread(loader);
		loaderThread.start();
	}

	//递归方法获得所有文件夹的集合，并把所有图片放到分装了的类里面
	private void GetFolderPicture(File f, String[] reg){
		this.dirsScanned++;
		// A path containing "/." anywhere is skipped along with everything under it, as is a
		// directory that host.hasExtension matches against noMediaNames.
		if (!f.isDirectory() ||f.getPath().indexOf("/.") != -1 ||host.hasExtension(f, host.noMediaNames))
	    {
			DebugLog.logVerbose(SocialPhotoScreen.logTag, " 不满足条件f.isDirectory()的" + f.isDirectory());
	        return;
	    }
		else{
			DebugLog.logVerbose(SocialPhotoScreen.logTag,"满足条件的文件夹名字:"+ f.getPath());
			File[] files = f.listFiles();
			List str_filePath = new ArrayList();
		
		    for (int i = 0; files != null && i < files.length; i++)
			    {
			      File child = files[i];
			      if (child.isFile()){
			    	  	DebugLog.logVerbose(SocialPhotoScreen.logTag,"f.getPath()"+ f.getPath());
			    	    // String.endsWith is case-sensitive, and the break keeps a file that
			    	    // matches two extensions from being added twice.
			    	    for (int ii=0; reg != null && ii<reg.length; ii++) 
			    	    {
			    	       String oneExt = reg[ii];
			    	       if (child.getPath().endsWith(oneExt))
			    	       {
			    	          str_filePath.add(child.getPath());
			    	          break;
			    	       }
			    	    }        
				       }
			      else if (child.isDirectory()&&child.getPath().indexOf("/.") == -1) {
			         // Recursion runs before this folder's own FolderInfo is added, so deeper
			         // folders land in lstMap first.
			         GetFolderPicture(child,reg);
			       } 
			    }
			    // A folder with no matching file gets no entry, though its subfolders may still
			    // have added theirs.
			    if (str_filePath != null && !str_filePath.isEmpty())
			    {
			       String str_folderPath = f.getPath();
			       // Example: "/storage/emulated/0/DCIM/Camera" gives the name "Camera".
			       String str_folderName = str_folderPath.substring(str_folderPath.lastIndexOf("/")+1);
			       DebugLog.logVerbose(SocialPhotoScreen.logTag, "GetFolderPicture(String Path, String Extension)中得到图片的路径集合的长度 str_filePath.size():" + str_filePath.size() +"文件夹的名字str_folderName:"+str_folderName);
			       FolderInfo fi = new FolderInfo( this,str_folderName, str_filePath);
			       lstMap.add(fi);
			    }
			  }
		}

	//对于回收按钮点击取消事件的处理
	private void handleRelease(boolean boolean_release, GL10 gl){
		// With false it does nothing, which is the case on every draw without a popup click.
		if (boolean_release)
		  {
		   DebugLog.logVerbose(SocialPhotoScreen.logTag,
		     "myRelease(boolean boolean_release) boolean_release:" + boolean_release + "状态state_folderItem:" + folderState);
		   if (folderState == stateFile)
		   {
		    DebugLog.logVerbose(SocialPhotoScreen.logTag,
		      "myRelease(boolean boolean_release) state_folderItem == STATE_FILE");
		    if ((loaderThread != null) && (loader != null)) {
		    	DebugLog.logVerbose(SocialPhotoScreen.logTag,
		    		      "myRelease(boolean boolean_release) state_folderItem == STATE_FILE11111111");
		     loader.setPendingAction(2);
		     DebugLog.logVerbose(SocialPhotoScreen.logTag,
		    		      "myRelease(boolean boolean_release) state_folderItem == STATE_FILE222222222");
		    }
		    //把屏幕中的所有的控件集合释放掉
		    if (fileGrid != null)
		    {
		     ArrayList arr_file = fileGrid.getChildren();

		     for (int i = 0; (arr_file != null) && (i < arr_file.size()); i++) {
		      FileItem fi = (FileItem)arr_file.get(i);
		      if (fi != null) {
		       // Textures are freed with this frame's GL10, which is why the release runs inside
		       // draw.
		       fi.releaseTextures(gl);
		      }
		     }
		    }
		    // Dropping fileGrid lets buildGrids rebuild it from fiTemp the next time the file
		    // state is entered.
		    fileGrid = null;
		   }
		   
		   needRelease = false;
		   // A click in the file state only goes back to the folder grid; a click in the folder
		   // state leaves the browser by resetting the host screen and recycling everything.
		   if (folderState == stateFile)
		   {
		    folderState = stateFolder;
		    DebugLog.logVerbose(SocialPhotoScreen.logTag,
		      "myRelease(boolean boolean_release) state_folderItem = STATE_FOLDER boolean_release:" + boolean_release);
		   }
		   else if (folderState == stateFolder)
		   {
		    host.screenState=1;
			host.menuShown = false;
		    recycle();
		   }
		  }
  }
	
	//在FolderInfo数组末尾添加一个元素的方法
	private FolderInfo[] arrCpy(FolderInfo[] originFile, FolderInfo folderInfor)
	   {  
	      // Allocates a new array one longer on every call, so filling a row of n items makes n
	      // allocations and copies.
	      FolderInfo[] arr = null;
	      if (originFile == null)
	      {
	         arr = new FolderInfo[1];
	         arr[0] = folderInfor;
	      }
	      else
	      {
	         arr = new FolderInfo[originFile.length + 1];
	         System.arraycopy(originFile, 0, arr, 0, originFile.length);
	         arr[arr.length - 1] = folderInfor;
	      }
	   
	      return arr;
	   }

	private void init(){
		  folderState = stateFolder;
		  DebugLog.logVerbose(SocialPhotoScreen.logTag,"init() state_folderItem:"+folderState);  
	}
	private void prepare() {

	}

	private void createPopup() {
		if (popup == null) {
			popup = new Button2(getContext());
			popup.setNormalBackground(host.btnNormal);
			popup.setFocusBackground(host.btnPressed);
			popup.setClickListener(new FolderClickListener(this));
		}
	}


		
	//创建文件夹对象包括加载方法里创建所有文件以及图片文件夹的集合
	private void buildGrids() {
		prepare();
		//当判断是文件夹状态的时候
		if (folderState == stateFolder)
		{
		    if (folderGrid == null)
		    {

		      // Only the canonical path is scanned; the absolute path is only logged.
		      String str_abHolePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		      String str_caHolePath = null;
			  // If getCanonicalPath throws, nothing is scanned and folderGrid stays null, so the
			  // next draw tries again.
			  try {
					str_caHolePath = Environment.getExternalStorageDirectory().getCanonicalPath();
					DebugLog.logVerbose(this.getClass().getName(), "Environment.getDataDirectory()="+Environment.getDataDirectory());
					DebugLog.logVerbose(this.getClass().getName(), "Environment.getDownloadCacheDirectory()="+Environment.getDownloadCacheDirectory());
					DebugLog.logVerbose(this.getClass().getName(), "Environment.getExternalStorageDirectory()="+Environment.getExternalStorageDirectory());
					DebugLog.logVerbose(this.getClass().getName(), "Environment.getRootDirectory()="+Environment.getRootDirectory());
					DebugLog.logVerbose(this.getClass().getName(), "Environment.getExternalStorageState()="+Environment.getExternalStorageState());

				  DebugLog.logVerbose(SocialPhotoScreen.logTag, "总的文件夹的绝对路径str_abHolePath："+str_abHolePath+
						  "总的文件夹的canonicalPath str_caHolePath:"+str_caHolePath);
				  GetFolderPicture(new File(str_caHolePath),host.imageExts);//把手机里面所有含图片的文件夹放到集合里
				  if (this.lstMap != null)
		  	 	{
		  	      this.folderGrid = new ItemList(this.getContext());
		  	      this.folderGrid.setPosition(0, host.cellPadding);
		  	      this.folderGrid.setSpacing(host.photoSpacing);
		  	      this.folderGrid.setMarginLeft(host.cellPadding);
		  	      this.folderGrid.setMarginRight(host.cellPadding);
		  	      this.folderGrid.setMarginBottom(host.photoSpacing);
		  	      this.folderGrid.setSize( host.viewWidth - host.innerPadding,  host.viewHeight - host.cellPadding * 2);
		  	      this.folderGrid.setOrientation(0);
		  	      // Example: viewWidth 720, cellPadding 10 and innerPadding 20 give 690 / 200 = 3
		  	      // folders per row.
		  	      int num_max = (host.viewWidth - host.cellPadding - host.innerPadding) / (this.folderCellWidth + host.cellPadding);//计算除去左右边距每一行放多少个文件夹推荐用这种方式用整数
		  	      this.folderColumns = num_max;
		  	     DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中一行又num_max:" + num_max + "个");
		  	      // With no room for a single column, the grid stays empty but non-null, so the
		  	      // scan is not repeated.
		  	      if (num_max > 0)
		  	      {
		  	        // The row count is the ceiling of size / num_max: 7 folders at 3 per row give
		  	        // 2 full rows plus 1, so 3 rows.
		  	        int num_temp = this.lstMap.size() / num_max;
		  	        int num = this.lstMap.size() % num_max;
		  	        if (num > 0) {
		  	          num_temp++;
		  	        }
		  	      DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中分数num_temp:" + num_temp + "余数num:" + num + 
		  	    		  "==lstMap.size():" + this.lstMap.size());
		  	  	 FolderInfo[][] arr = new FolderInfo[num_temp][];
		    	    for (int i = 0; i < num_temp; i++)
		    	    {
		    	      int num_start = i * num_max;
		    	      DebugLog.logVerbose(SocialPhotoScreen.logTag,"==init()  中i:" + i + "==num_start:" + num_start);
		    	      int num_end;
		    	      // The last row takes whatever remains from num_start to the end of lstMap,
		    	      // which is 1 folder in the example above, or a full row when the remainder
		    	      // is 0.
		    	      if (i == num_temp - 1) {
		    	        num_end = this.lstMap.size();
		    	        DebugLog.logVerbose(SocialPhotoScreen.logTag, "==init()  中num_end:" + num_end);
		    	        while (num_start < num_end)
		    	        {
		    	          arr[i] = arrCpy(arr[i], (FolderInfo)this.lstMap.get(num_start));
		    	          num_start++;
		    	        }
		    	      }
		    	      else
		    	      {
		    	        num_end = num_start + num_max;
		    	        DebugLog.logVerbose(SocialPhotoScreen.logTag,"==init()  中num_end:" + num_end);
		    	        while (num_start < num_end)
		    	        {
		    	          arr[i] = arrCpy(arr[i], (FolderInfo)this.lstMap.get(num_start));
		    	          num_start++;
		    	        }
		    	      }
		    	    }
		    	    // Each row array becomes one FolderItem child of the grid.
		    	    for (int ii = 0;( (arr != null) && (ii < arr.length));ii++) 
		    	      {
		    	        if (arr[ii] != null)
		    	        {
		    	          FolderItem fi = new FolderItem(this,this.getContext(), arr[ii]);
		    	          this.folderGrid.addChild(fi);
		    	        }
		    	        else
		    	        {
		    	        	DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中arr2==null");
		    	        }
		    	    }
		
		  	        
		  	      }
		  	    }
		  	    else
		  	    {
		  	    	DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中lstMap==null");
		  	    }
				} catch (IOException e) {
					e.printStackTrace();
				}	  
		    }
		    
		}//以上是文件夹状态下参数的保存以及条件的判断
		
		else if ((folderState == stateFile) && (fileGrid == null) && (this.fiTemp != null) && (this.fiTemp.filePaths != null))//以下是对文件项目里面的集合整理
		{
			// Reached only when no file grid exists and a FolderInfo with paths was set; rows are
			// cut as in the folder grid, but with file cell sizes and cellPadding as spacing.
			this.fileGrid = new ItemList(this.getContext());
			this.fileGrid.setPosition(0, this.host.cellPadding);
			this.fileGrid.setSpacing(host.cellPadding);
			this.fileGrid.setMarginLeft(host.cellPadding);
			this.fileGrid.setMarginRight(host.cellPadding);
			this.fileGrid.setMarginBottom(host.cellPadding);
			this.fileGrid.setSize( host.viewWidth - host.innerPadding, host.viewHeight - host.cellPadding * 2);
			this.fileGrid.setOrientation(0);
			// With the same example widths, 690 / 155 = 4 images per row, so 10 images make 3 rows
			// of 4, 4 and 2.
			int num_max_file = (host.viewWidth - host.cellPadding - host.innerPadding) / (fileCellWidth + host.cellPadding);
			this.fileColumns = num_max_file;
			DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中一行又num_max_file:" + num_max_file + "个");
			if (num_max_file > 0)
		    {
	  	        int num_temp_file = this.fiTemp.filePaths.size() / num_max_file;
	  	        int num_file = this.fiTemp.filePaths.size() % num_max_file;
	  	        if (num_file > 0) {
	  	        	num_temp_file++;
	  	        }
	  	      DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中分数num_temp:" + num_temp_file + "余数num:" + num_file + 
	  	    		  "==folderInfor.arr_filePath.size():" + this.fiTemp.filePaths.size());
	  	  	 String[][] arr_file_path = new String[num_temp_file][];
	  	  	 
	    	    for (int i = 0; i < num_temp_file; i++)
	    	    {
	    	      int num_start_file = i * num_max_file;
	    	      DebugLog.logVerbose(SocialPhotoScreen.logTag,"==init()  中i:" + i + "==num_start:" + num_start_file);
	    	      int num_end_file;
	    	      if (i == num_temp_file - 1) {
	    	        num_end_file = this.fiTemp.filePaths.size();
	    	        DebugLog.logVerbose(SocialPhotoScreen.logTag, "==init()  中num_end:" + num_end_file);
	    	        while (num_start_file < num_end_file)
	    	        {
	    	          arr_file_path[i] = com.eldato.XianMo_OL.CommonUtils.appendString(arr_file_path[i], (String) this.fiTemp.filePaths.get(num_start_file));
	    	          num_start_file++;
	    	        }
	    	      }
	    	      else
	    	      {
	    	        num_end_file = num_start_file + num_max_file;
	    	        DebugLog.logVerbose(SocialPhotoScreen.logTag,"==init()  中num_end:" + num_end_file);
	    	        while (num_start_file < num_end_file)
	    	        {
	    	          arr_file_path[i] = com.eldato.XianMo_OL.CommonUtils.appendString(arr_file_path[i], (String) this.fiTemp.filePaths.get(num_start_file));
	    	          num_start_file++;
	    	        }
	    	      }
	    	    }
		
	    	    for (int ii = 0;( (arr_file_path != null) && (ii < arr_file_path.length));ii++) 
	    	      {
	    	        if (arr_file_path[ii] != null)
	    	        {
	    	          // Each row becomes a FileItem that queues its own images once drawn.
	    	          FileItem fi = new FileItem(this,this.getContext(), arr_file_path[ii]);
	    	          this.fileGrid.addChild(fi);
	    	        }
	    	        else
	    	        {
	    	        	DebugLog.logVerbose(SocialPhotoScreen.logTag,"init()  中arr2==null");
	    	        }
	    	    }
		}
	}
		
	}

	
	//用来把参数传递给fileItem用的
	public void setFolderInfo(FolderInfo fi) {
		// Takes effect only when the file grid is next built, since buildGrids skips the build
		// while fileGrid exists.
		this.fiTemp = fi;
	}

	@Override
	public void draw(GL10 gl) {
		// Building happens here, so the folder scan runs on the thread that calls draw, the first
		// time the view is drawn.
		buildGrids();
		createPopup();

		if (folderState == stateFolder) {
			if (folderGrid != null) {
				folderGrid.draw(gl);
	            // The load view is hidden once the grid for the current state exists and has been
	            // drawn.
	            App.getInstance().getLoadView().hide();
			}
		} else if (folderState == stateFile) {
			if (fileGrid != null) {
				fileGrid.draw(gl);
	            App.getInstance().getLoadView().hide();
			}
		}
		if (popup != null) {
			// Example: for viewWidth 720, a popup width of 80 and innerPadding 20, x is 720 - 40 -
			// 10 = 670 and y is 10.
			int x = host.viewWidth - popup.getWidth2() / 2
					- host.innerPadding / 2;
			int y = host.innerPadding / 2;
			popup.setPosition(x, y);
			popup.draw(gl);
		}

		// Runs last, so a release the popup asked for takes effect after this frame's drawing and
		// with its GL10.
		handleRelease(needRelease, gl);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The popup gets each event first; only events it does not consume reach the grid.
		if ((popup != null) && (popup.onTouchEvent2(event))) {
			return true;
		}
		if (folderState == stateFolder) {
			if ((folderGrid != null) && (folderGrid.onTouchEvent2(event))) {
				// After an UP the grid handled, every row's selection is cleared so no highlight
				// stays on screen.
				if ((event.getAction() == MotionEvent.ACTION_UP)
						&& (folderGrid != null)) {
					ArrayList arr_file = folderGrid.getChildren();
					for (int i = 0; (arr_file != null) && (i < arr_file.size()); i++) {
						FolderItem fi = (FolderItem) arr_file.get(i);
						if (fi != null) {
							fi.selectedIndex = -1;
						}
					}
				}
			}
		} else if (folderState == stateFile) {
			if ((fileGrid != null) && (fileGrid.onTouchEvent2(event))) {
				if ((event.getAction() == MotionEvent.ACTION_UP)
						&& (fileGrid != null)) {
					ArrayList arr_file = fileGrid.getChildren();
					for (int i = 0; (arr_file != null) && (i < arr_file.size()); i++) {
						FileItem fi = (FileItem) arr_file.get(i);
						if (fi != null) {
							fi.selectedIndex = -1;
						}
					}
				}
			}
		}
		// Every event is reported as consumed, whatever the grid did with it.
		return true;
	}

	
	/**
	 * Returns true when no live bitmap remains. Action -1 with a null array is true at once.
	 * Otherwise the array must be non-null, and action 1 also needs arr_folder non-null and no
	 * longer than it, action 2 the same for arr_filePath, while other actions need nothing more.
	 * Example: action 2 with 3 paths but 2 bitmaps gives false even if all are recycled.
	 */
	public boolean checkBitmaps(Bitmap[] arr_bitmap, FolderInfo[] arr_folder,
			String[] arr_filePath, int intAction) {
		boolean isReady = false;
		if ((intAction == -1) && (arr_bitmap == null)) {
			DebugLog.logVerbose(SocialPhotoScreen.logTag,
					"checkBitmap(Bitmap[] arr_bitmap) arr_bitmap == null");
			isReady = true;
		} else if ((arr_bitmap != null)
				&& (intAction == 1
						? (arr_folder != null && (arr_folder == null || arr_folder.length <= arr_bitmap.length))
						: (intAction != 2
								|| (arr_filePath != null && (arr_filePath == null || arr_filePath.length <= arr_bitmap.length))))) {
			//只有所有图片都为空或已经被回收时才算准备好
			int num_alive = -1;
			for (int i = 0; i < arr_bitmap.length; i++) {
				// The first non-null, unrecycled bitmap found makes the result false.
				if ((arr_bitmap[i] != null) && (!arr_bitmap[i].isRecycled())) {
					num_alive = i;
					break;
				}
			}
			if (num_alive == -1) {
				isReady = true;
			}
		}
		return isReady;
	}

	//在釋放
	@Override
	public void recycle() {
		// Stopping the loader and nulling both references also keeps FileItem.requestLoad from
		// queuing any more rows.
		if ((loaderThread != null) && (loader != null)) {
			loader.setPendingAction(3);
			loader.running = false;
			loader = null;
			loaderThread = null;
		}
		
		// Each row frees its own textures before the grids are dropped.
		if (folderGrid != null) {
			ArrayList arr_folder = folderGrid.getChildren();
			for (int i = 0; (arr_folder != null) && (i < arr_folder.size()); i++) {
				FolderItem fi = (FolderItem) arr_folder.get(i);
				if (fi != null) {
					fi.recycle();
				}
			}
		}

		folderGrid = null;

		if (fileGrid != null) {
			ArrayList arr_file = fileGrid.getChildren();

			for (int i = 0; (arr_file != null) && (i < arr_file.size()); i++) {
				FileItem fi = (FileItem) arr_file.get(i);
				if (fi != null) {
					fi.recycle();
				}
			}
		}
		fileGrid = null;
		DebugLog.logVerbose(SocialPhotoScreen.logTag, "release()结束");
	}
	@Override
	public void close() {

	}

}
