/*
 * Serves province, city and district lists from a SQLite file, copying the file once from the raw
 * resource city into DB_PATH before the first open. Each query opens the database and reads every
 * row into a map holding the code column, plus the GBK-decoded third column under name. It then
 * closes the database, so no connection is held between calls. Errors are swallowed, and the list
 * holds whatever rows were read before the error.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.vallarix.assa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CityDBManager {
    private final int BUFFER_SIZE = 1024;
    public static final String DB_NAME = "city_cn.s3db"; //保存的数据库文件名
    public static final String PACKAGE_NAME = "com.vallarix.assa";
    /**
     * Built from the platform data directory and the package name; the database file is copied
     * here when absent.
     */
    public static final String DB_PATH = "/data"
              + Environment.getDataDirectory().getAbsolutePath()+"/"+PACKAGE_NAME;  //在手机里存放数据库的位置
    private SQLiteDatabase db;
    private Context context;
  
    private File file=null; 
    public  CityDBManager(Context context)
    { 
        this.context = context;   
    }

    
    public ArrayList<HashMap<String, Object>> getProvince(){
    	String sql = "select * from province";
    	return getList(sql, null);
    }
   
    /**
     * Returns the rows of city whose pcode column equals the argument, in the same code/name map
     * shape as getProvince.
     */
    public ArrayList<HashMap<String, Object>> getCity(String pcode){
    	String sql = "select * from city where pcode=?";
    	return getList(sql, new String[]{pcode});
    }
    
    public ArrayList<HashMap<String, Object>> getDistrict(String pcode){
    	String sql = "select * from district where pcode=?";
    	return getList(sql, new String[]{pcode});
    }
    
    private ArrayList<HashMap<String, Object>> getList(String sql, String[] args){
    	String code;
    	String name;
    	byte[] b;
    	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        openDatabase(DB_PATH + "/" + DB_NAME);
        try{
        	Cursor cursor = db.rawQuery(sql, args);
    		// The loop stops while the cursor sits on the last row, so that row is read after the
    		// loop. With no rows, the first read throws, the exception is caught and an empty list
    		// is returned.
    		cursor.moveToFirst();
    		while(!cursor.isLast()){
    			code = cursor.getString(cursor.getColumnIndex("code"));
        		// Column index 2 is read as raw bytes and decoded as GBK to form the name.
        		b = cursor.getBlob(2);
        		name = new String(b,"gbk");
        		HashMap<String, Object> myListItem = new HashMap<String, Object>();
        		myListItem.put("code", code);
        		myListItem.put("name", name);
        		list.add(myListItem); 
    			cursor.moveToNext();
    		}
    		code = cursor.getString(cursor.getColumnIndex("code"));
    		b = cursor.getBlob(2);
    		name = new String(b,"gbk");
    		HashMap<String, Object> myListItem = new HashMap<String, Object>();
    		myListItem.put("code", code);
    		myListItem.put("name", name);
    		list.add(myListItem); 
    		cursor.close();
        }
        catch(Exception e){}
        // Runs after the try as well as after a caught exception, and openDatabase assigns db
        // again on the next call.
        if(db != null){
        	db.close();
        }
        return list;
    }
    
    private SQLiteDatabase openDatabase(String dbfile)
    { 
       SQLiteDatabase database=null;
       try
       { 
    	   file = new File(dbfile);
    	   // The resource is copied in BUFFER_SIZE chunks only when the file does not exist, so an
    	   // existing file is never replaced by a newer resource.
    	   if (!file.exists())
           { 
                //得到资源 
                InputStream is =context.getResources().openRawResource(R.raw.city); 
                //写入的文件
                FileOutputStream fos = new FileOutputStream(dbfile); 
                //buffer字节
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0; 
                //循环读取
                while ((count = is.read(buffer)) > 0)
                { 
                   fos.write(buffer, 0, count);
                   fos.flush(); 
                } 
                //关闭文件
                fos.close();
                is.close();
           } 
    	   // On any failure the exception is swallowed, null is returned and db keeps its previous
    	   // value.
    	   db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
    	   database = db;
       }
       catch (Exception e){}
       return database;
    }
   
}
