/*
 * Three-level address picker that returns the chosen province, city and district names to the
 * caller. Each spinner is filled from CityDBManager as a list of maps with "code" and "name" keys.
 * Choosing a province refills the city and district spinners from its code, and choosing a city
 * refills the district spinner. CityOnSelected joins the three names into one "city" extra and
 * closes with RESULT_OK, while CityOnCancel closes without setting a result.
 */
package com.vallarix.assa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.SpinnerAdapter;
import com.vallarix.assa.utils.CityDBManager;

import java.util.HashMap;

public class CityAty extends Activity {
	private CityDBManager dbm ;
	private Spinner spinner1=null;  
	private Spinner spinner2=null;  
	private Spinner spinner3=null; 
	
	private String province=null;   
	private String city=null;  
	private String district=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_city);
		
		spinner1  = (Spinner) findViewById(R.id.comm_city_province);  
        spinner2  = (Spinner) findViewById(R.id.comm_city_city);  
        spinner3  = (Spinner) findViewById(R.id.comm_city_district); 
        
         
        spinner1.setPrompt("省份");  
        spinner2.setPrompt("城市");  
        spinner3.setPrompt("地区");  
		
		dbm = new CityDBManager(this);
		
		initProvince();
	}
	
	/**
	 * The names are concatenated with no separator: province A, city B and district C give ABC.
	 */
	public void CityOnSelected(View v) {
		Intent intent = new Intent();
		intent.putExtra("city", province + city + district);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void CityOnCancel(View v) {
		finish();
	}

	/*** 
	  * 初始化省地址选择按钮 
	  */  
	public void initProvince(){  
	  
		// The listeners read "code" and "name" back from each item map, matching the keys passed
		// here.
		SpinnerAdapter myAdapter = new SpinnerAdapter(CityAty.this, dbm.getProvince(), "code", "name");
		spinner1.setAdapter(myAdapter);  
	        
	  
	    spinner1.setOnItemSelectedListener(new OnProvinceSelectedListener());
	}
	
	/*** 
	  * 初始化市地址选择按钮 
	  */  
	public void initCity(String pcode){  
	  
		SpinnerAdapter myAdapter = new SpinnerAdapter(CityAty.this, dbm.getCity(pcode), "code", "name");
		spinner2.setAdapter(myAdapter);  
	
		spinner2.setOnItemSelectedListener(new OnCitySelectedListener());
	}
	
	/*** 
	  * 初始化县地区地址选择按钮 
	  */  
	public void initDistrict(String pcode){  
	  
		SpinnerAdapter myAdapter = new SpinnerAdapter(CityAty.this, dbm.getDistrict(pcode), "code", "name");
		spinner3.setAdapter(myAdapter);  
	
		spinner3.setOnItemSelectedListener(new OnDistrictSelectedListener());
	}
	
	class OnProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			  @SuppressWarnings("unchecked") 
			  HashMap<String, Object> hm=(HashMap<String, Object>)adapterView.getItemAtPosition(position);  
			  
	 		  province=hm.get("name").toString();  
		        
	 		  String pcode = hm.get("code").toString(); 
	  
			  // Both lower spinners are rebuilt from the province code, so the district list
			  // follows the province until a city is chosen. The previous city and district names
			  // stay in their fields until new ones are selected.
			  initCity(pcode); 
			
			  initDistrict(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		} 
		
	}
	
	class OnCitySelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			  @SuppressWarnings("unchecked") 
			  HashMap<String, Object> hm=(HashMap<String, Object>)adapterView.getItemAtPosition(position);  
				  
	 		  city=hm.get("name").toString();  
		        
	 		  String pcode = hm.get("code").toString(); 
	  
			  initDistrict(pcode); 

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		} 
		
	}
	
	class OnDistrictSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			  @SuppressWarnings("unchecked") 
			  HashMap<String, Object> hm=(HashMap<String, Object>)adapterView.getItemAtPosition(position);  

	 		  // Only the name is kept; no code is read here, since nothing lies below the district
	 		  // level.
	 		  district=hm.get("name").toString();  



		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			
		} 
		
	}

}
