/*
 * SimpleAdapter for the game list that adds a per-row delete button and, on confirmation, marks
 * the game uninstalled. getView reads the game id from the row's game_id text, looks it up through
 * GameDatabase, and shows the button only when the id is not "-1", the lookup succeeds and
 * 是否显示删除按钮 is true. The confirm action calls GameDatabase.删除主要的rom文件, updates games and
 * deleted_games under DatabaseHelper.读写锁, then removes the entry from BoxMygame.我的游戏数据列表 and sends
 * message 1 to fragment.handler, so fragment must be assigned before a delete is confirmed.
 */
package com.telrazo.gamebox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrazo.common.DatabaseHelper;

import java.util.List;
import java.util.Map;

class MyAdapter extends SimpleAdapter {
    BoxMygame fragment;

    public boolean 是否显示删除按钮=false;
    public MyAdapter(Context context,
                     List<? extends Map<String, ?>> data, int resource, String[] from,
                     int[] to) {
        super(context, data, resource, from, to);
    }
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Button 按钮_删除游戏 = (Button)view.findViewById(R.id.按钮_删除游戏);
        // Hidden on every call because convertView may be a recycled row whose button was made
        // visible for an earlier game.
        按钮_删除游戏.setVisibility(View.GONE);

        TextView textview_游戏id = (TextView)view.findViewById(R.id.game_id);
        final String 游戏id =(String)textview_游戏id.getText();
        String as游戏名称=null;
        try {

            // Rows with id "-1" never get a name or a visible delete button.
            if (!"-1".equals(游戏id))
            {
                Map<String, Object> aMap =GameDatabase.根据游戏id查找游戏信息(游戏id);
                // If the lookup or the 中文名称 entry fails, the exception is caught below, the button
                // stays hidden and 游戏名称 stays null.
                as游戏名称=aMap.get("中文名称").toString();
                if (是否显示删除按钮)
                {
                    按钮_删除游戏.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Final copy so the click listener can capture the name.
        final String 游戏名称=as游戏名称;

        按钮_删除游戏.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder dlgAlert=new AlertDialog.Builder(parent.getContext());
                dlgAlert.setMessage("确认删除 "+游戏名称 +" ?");

                dlgAlert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        GameDatabase.删除主要的rom文件(游戏id);

                        //只是将安装状态复位成未安装状态
                        synchronized (DatabaseHelper.读写锁)
                        {
                            DatabaseHelper 数据库工具 = new DatabaseHelper();
                            SQLiteDatabase db = 数据库工具.getWritableDatabase();
                            //标记成未安装
                            db.execSQL("update games set 是否安装=0 where 游戏id=?", new Object[]{游戏id});

                            // Counts existing rows first so this path never inserts a second
                            // deleted_games row for the same id.
                            Cursor cursor = db.rawQuery("select count(1) from deleted_games where 游戏id=?",new String[]{游戏id});
                            int lng_count=0;
                            if (cursor.moveToNext()) {
                                lng_count =  cursor.getInt(0);
                            }

                            cursor.close();
                            if (lng_count==0)
                            {
                                //插入到已经删除的游戏列表
                                db.execSQL("insert into deleted_games (游戏id) values(?)",new Object[]{游戏id});
                            }

                            数据库工具.close();
                        }
                        //从我的游戏界面中移除被删除的游戏
                        try {

                            Map<String, Object> aMap = GameDatabase.根据游戏id查找游戏信息(游戏id);
                            // The map is fetched again from the database and given the uninstalled
                            // 安装状态 and 图标背景 values before remove, which matches list entries by
                            // equals.
                            aMap.put("安装状态", "(未安装)");
                            aMap.put("图标背景", R.drawable.boxmain_gamemc_uninstall);

                            BoxMygame.我的游戏数据列表.remove(aMap);

                            // A null fragment throws here and is caught, leaving the list changed
                            // but not redrawn.
                            fragment.handler.sendEmptyMessage(1);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                // A null listener just closes the dialog on cancel.
                dlgAlert.setNegativeButton("取消", null);


                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
            }
        });



        return view;
    }
}
