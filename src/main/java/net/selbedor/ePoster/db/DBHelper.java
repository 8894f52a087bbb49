/*
 * Opens and maintains the app's local SQLite database, ePoster.db, through SQLiteOpenHelper. A
 * fresh install gets all four tables (user, province-city, friend, message) in their current form
 * from onCreate. An existing database goes through onUpgrade, which hands the old version to
 * updateDataBase. Its steps are separate if blocks keyed on the old version, so they run
 * cumulatively from that version up to 6, and each one assumes the schema the earlier ones leave.
 * onCreate and the upgrade path must end at the same columns.
 */
package net.selbedor.ePoster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "ePoster.db";//数据库名
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. Each raise needs a
     * matching step in updateDataBase and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 6;//数据库版本号

	public DBHelper(Context context){
		// Passing null uses the default cursor factory; the helper compares DATABASE_VERSION with
		// the file's stored version to choose between onCreate and onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file has no version yet, so it builds the
	 * full version-6 schema directly and no upgrade step runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//user表
        String sql = "CREATE TABLE `tb_user` (" +
                		"  `_id` integer primary key autoincrement," +
                		"  `uId` integer COMMENT '用户编号'," +
                		"  `header` VARCHAR COMMENT '横幅'," +
                		"  `face` VARCHAR COMMENT '头像'," +
                		"  `pId` VARCHAR COMMENT '省份编号'," +
                		"  `cId` VARCHAR COMMENT '城市编号'," +
                		"  `cityCode` VARCHAR COMMENT '省市编码'," +
                		"  `province` VARCHAR COMMENT '省份'," +
                		"  `city` VARCHAR COMMENT '城市'," +
                		"  `userName` VARCHAR COMMENT '用户名'," +
                		"  `nick` VARCHAR COMMENT '昵称'," +
                		"  `sign` VARCHAR COMMENT '签名'," +
                		"  `phone` VARCHAR COMMENT '电话'," +
                		"  `QQ` VARCHAR COMMENT 'QQ'," +
                		"  `email` VARCHAR COMMENT '电子邮箱'," +
                		"  `xingming` VARCHAR COMMENT '姓名'," +
                		"  `birthday` VARCHAR COMMENT '出生年月'," +
                		"  `sex` integer COMMENT '性别'," +
                		"  `shouru` integer COMMENT '收入'," +
                		"  `hangye` integer COMMENT '行业'," +
                		"  `xueli` integer COMMENT '学历'," +
                		"  `referee` VARCHAR COMMENT '推荐人'," +
                		"  `maxFriendCnt` integer COMMENT '好友数量上限'," +
                		"  `curFriendCnt` integer COMMENT '当前好友数量'," +
                		"  `refereeCnt` integer COMMENT '推荐好友数量'," +
                		"  `crtDate` varchar COMMENT '创建日期'," +
                		"  `totalScore` DOUBLE COMMENT '总金额'," +
                		"  `curScore` DOUBLE COMMENT '推广钱包'," +
                		"  `curQuan` DOUBLE COMMENT '个人钱包'," +
                		"  `csScore` DOUBLE COMMENT '消费金额'," +
                		"  `tgScore` DOUBLE COMMENT '推广金额'," +
                		"  `jsScore` DOUBLE COMMENT '结算金额'," +
                		"  `exScore` DOUBLE COMMENT '已兑换'," +
                		"  `relayTimes` integer COMMENT '分发次数'," +
                		"  `csTimes` integer COMMENT '消费次数'," +
                		"  `jifen` integer COMMENT '积分'," +
                		"  `exTimes` integer COMMENT '兑换次数'," +
                		"  `lastScoreDate` VARCHAR COMMENT '最新金额操作时间'," +
                		"  `hongbao` integer COMMENT '红包金额'," +
                		"  `wechat` VARCHAR COMMENT '微信'," +
                		"  `flag` integer COMMENT '标记'" +
                	")";
		// execSQL runs one statement per call, so each table is created with its own call.
		db.execSQL(sql);
		//省份城市表
        sql = "CREATE TABLE `tb_province_city` (" +
                	"  `_id` integer primary key autoincrement," +
                	"  `pId` VARCHAR COMMENT '省份编号'," +
                	"  `cId` VARCHAR COMMENT '城市编号'," +
                	"  `cityCode` VARCHAR COMMENT '省市编码'," +
                	"  `province` VARCHAR COMMENT '省份'," +
                	"  `city` VARCHAR COMMENT '城市'," +
                	"  `flag` integer COMMENT '标记'" +
                	")";
		// No upgrade step creates or alters this table; upgraded databases keep whatever form of
		// it they already have.
		db.execSQL(sql);
		//好友表
        sql = "CREATE TABLE `tb_user_friend` (" +
                	"  `_id` integer primary key autoincrement," +
                	"  `uId` integer COMMENT '用户编号'," +
                	"  `fId` integer COMMENT '好友编号'," +
                	"  `header` VARCHAR COMMENT '横幅'," +
                	"  `face` VARCHAR COMMENT '头像'," +
                	"  `pId` VARCHAR COMMENT '省份编号'," +
                	"  `cId` VARCHAR COMMENT '城市编号'," +
                	"  `cityCode` VARCHAR COMMENT '省市编码'," +
                	"  `province` VARCHAR COMMENT '省份'," +
                	"  `city` VARCHAR COMMENT '城市'," +
                	"  `userName` VARCHAR COMMENT '用户名'," +
                	"  `nick` VARCHAR COMMENT '昵称'," +
                	"  `sign` VARCHAR COMMENT '签名'," +
                	"  `birthday` VARCHAR COMMENT '出生年月'," +
                	"  `sex` integer COMMENT '性别'," +
                	"  `hangye` integer COMMENT '行业'," +
                	"  `remark` VARCHAR COMMENT '备注'," +
                	"  `relayTimes` integer COMMENT '分发次数'," +
                	"  `viewTimes` integer COMMENT '查看次数'," +
                	"  `viewScores` DOUBLE COMMENT '广告所得'," +
                	"  `lastScoreDate` VARCHAR COMMENT '最新金额操作时间'," +
                	"  `type` integer COMMENT '好友类别'," +
                	"  `shDate` double COMMENT '审核时间戳'," +
                	"  `flag` integer COMMENT '标记'" +
                	")";
		// Created whole here, while databases from version 1 instead receive most of these columns
		// one by one in updateDataBase.
		db.execSQL(sql);
		//消息表
		sql = "CREATE TABLE `tb_message` (" +
				"  `_id` integer primary key autoincrement," +
				"  `id` integer COMMENT '消息编号'," +
				"  `sId` integer COMMENT '消息发送人编号'," +
				"  `sFace` VARCHAR COMMENT '头像'," +
				"  `sUsername` VARCHAR COMMENT '用户名'," +
				"  `sNick` VARCHAR COMMENT '昵称'," +
				"  `rId` integer COMMENT '消息发送人编号'," +
				"  `rFace` VARCHAR COMMENT '头像'," +
				"  `rUsername` VARCHAR COMMENT '用户名'," +
				"  `rNick` VARCHAR COMMENT '昵称'," +
				"  `type` integer COMMENT '消息类型'," +
				"  `content` VARCHAR COMMENT '昵称'," +
				"  `isRead` integer COMMENT '读取状态'," +
				"  `crtDate` varchar COMMENT '创建日期'," +
				"  `readDate` integer COMMENT '读取日期'," +
				"  `isTop` integer COMMENT '是否置顶'," +
				"  `updDate` double COMMENT '新消息时间戳'," +
				"  `newCnt` integer COMMENT '新消息数量'," +
				"  `flag` integer COMMENT '标记'" +
				")";
		// The tb_message definition here must match the one in the version-3 step so fresh and
		// upgraded installs agree.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls onUpgrade only for a newer version, so this test normally holds.
		// newVersion is not passed on, so every step above the old version runs.
		if(oldVersion != newVersion){
			updateDataBase(db, oldVersion);
		}
	}
	
	/**
	 * From version 2, the steps add tgScore, jsScore and remark, create tb_message, add hongbao
	 * and wechat, and then add jifen. From version 5, only the jifen step runs.
	 */
	private void updateDataBase(SQLiteDatabase db, int oldVersion){
        // A version-1 database has no tb_user, so it is created here with every current column.
        // This is why the later steps that add user columns skip version 1.
        if(oldVersion <= 1){
            //user表
            String sql = "CREATE TABLE `tb_user` (" +
                    "  `_id` integer primary key autoincrement," +
                    "  `uId` integer COMMENT '用户编号'," +
                    "  `header` VARCHAR COMMENT '横幅'," +
                    "  `face` VARCHAR COMMENT '头像'," +
                    "  `pId` VARCHAR COMMENT '省份编号'," +
                    "  `cId` VARCHAR COMMENT '城市编号'," +
                    "  `cityCode` VARCHAR COMMENT '省市编码'," +
                    "  `province` VARCHAR COMMENT '省份'," +
                    "  `city` VARCHAR COMMENT '城市'," +
                    "  `userName` VARCHAR COMMENT '用户名'," +
                    "  `nick` VARCHAR COMMENT '昵称'," +
                    "  `sign` VARCHAR COMMENT '签名'," +
                    "  `phone` VARCHAR COMMENT '电话'," +
                    "  `QQ` VARCHAR COMMENT 'QQ'," +
                    "  `email` VARCHAR COMMENT '电子邮箱'," +
                    "  `xingming` VARCHAR COMMENT '姓名'," +
                    "  `birthday` VARCHAR COMMENT '出生年月'," +
                    "  `sex` integer COMMENT '性别'," +
                    "  `shouru` integer COMMENT '收入'," +
                    "  `hangye` integer COMMENT '行业'," +
                    "  `xueli` integer COMMENT '学历'," +
                    "  `referee` VARCHAR COMMENT '推荐人'," +
                    "  `maxFriendCnt` integer COMMENT '好友数量上限'," +
                    "  `curFriendCnt` integer COMMENT '当前好友数量'," +
                    "  `refereeCnt` integer COMMENT '推荐好友数量'," +
                    "  `crtDate` varchar COMMENT '创建日期'," +
                    "  `totalScore` DOUBLE COMMENT '总金额'," +
                    "  `curScore` DOUBLE COMMENT '推广钱包'," +
                    "  `curQuan` DOUBLE COMMENT '个人钱包'," +
                    "  `csScore` DOUBLE COMMENT '消费金额'," +
                    "  `tgScore` DOUBLE COMMENT '推广金额'," +
                    "  `jsScore` DOUBLE COMMENT '结算金额'," +
                    "  `exScore` DOUBLE COMMENT '已兑换'," +
                    "  `relayTimes` integer COMMENT '分发次数'," +
                    "  `csTimes` integer COMMENT '消费次数'," +
                    "  `jifen` integer COMMENT '积分'," +
                    "  `exTimes` integer COMMENT '兑换次数'," +
                    "  `lastScoreDate` VARCHAR COMMENT '最新金额操作时间'," +
                    "  `hongbao` integer COMMENT '红包金额'," +
        			"  `wechat` VARCHAR COMMENT '微信'," +
                    "  `flag` integer COMMENT '标记'" +
                    ")";
            db.execSQL(sql);

            // tb_user_friend already exists at version 1 but lacks these 13 columns. SQLite's
            // ALTER TABLE adds one column per statement and fails if the column already exists, so
            // each runs once and only on this path. Square brackets are SQLite identifier quotes.
            String addColumn = "alter table [tb_user_friend] add [header] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [pId] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [cId] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [cityCode] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [province] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [city] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [birthday] varchar";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [sex] integer";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [hangye] integer";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [relayTimes] integer";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [viewTimes] integer";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [viewScores] DOUBLE";
            db.execSQL(addColumn);
            addColumn = "alter table [tb_user_friend] add [lastScoreDate] VARCHAR";
            db.execSQL(addColumn);
        }
        
        // For a database coming from version 1, tb_user already has tgScore and jsScore from the
        // step above, so only a version 2 database gains them here.
        if(oldVersion <= 2){
            String addColumn = "alter table [tb_user] add [tgScore] DOUBLE ";
            if(oldVersion == 2){
                // Both ALTERs sit inside this check because adding tgScore or jsScore to the
                // tb_user created in the version-1 step would fail, since the columns already
                // exist.
                db.execSQL(addColumn);
                addColumn = "alter table [tb_user] add [jsScore] DOUBLE ";
                db.execSQL(addColumn);
            }
            // remark is added for both version 1 and version 2, since the version-1 step above
            // does not add it to tb_user_friend.
            addColumn = "alter table [tb_user_friend] add [remark] varchar ";
            db.execSQL(addColumn);
        }
        
        // tb_message is absent at version 3 and below, so it is created with the same definition
        // as in onCreate.
        if(oldVersion <= 3){
        	//消息表
            String sql = "CREATE TABLE `tb_message` (" +
                    "  `_id` integer primary key autoincrement," +
    				"  `id` integer COMMENT '消息编号'," +
    				"  `sId` integer COMMENT '消息发送人编号'," +
    				"  `sFace` VARCHAR COMMENT '头像'," +
    				"  `sUsername` VARCHAR COMMENT '用户名'," +
    				"  `sNick` VARCHAR COMMENT '昵称'," +
    				"  `rId` integer COMMENT '消息发送人编号'," +
    				"  `rFace` VARCHAR COMMENT '头像'," +
    				"  `rUsername` VARCHAR COMMENT '用户名'," +
    				"  `rNick` VARCHAR COMMENT '昵称'," +
    				"  `type` integer COMMENT '消息类型'," +
    				"  `content` VARCHAR COMMENT '昵称'," +
    				"  `isRead` integer COMMENT '读取状态'," +
    				"  `crtDate` varchar COMMENT '创建日期'," +
    				"  `readDate` integer COMMENT '读取日期'," +
    				"  `isTop` integer COMMENT '是否置顶'," +
    				"  `updDate` double COMMENT '新消息时间戳'," +
    				"  `newCnt` integer COMMENT '新消息数量'," +
    				"  `flag` integer COMMENT '标记'" +
    				")";
    		db.execSQL(sql);
        }
        
        // hongbao and wechat are already in a tb_user created by the first step, so databases
        // upgraded from version 1 skip this step.
        if(oldVersion <= 4 && oldVersion > 1){
            String addColumn = "alter table [tb_user] add [hongbao] integer ";
            // Each of the two columns needs its own ALTER, since SQLite adds one column per
            // statement.
            db.execSQL(addColumn);
        	addColumn = "alter table [tb_user] add [wechat] VARCHAR ";
        	db.execSQL(addColumn);
        }
        
        // jifen is already in a tb_user built by the version-1 step, so only versions 2 to 5 add
        // it; a version-5 database runs this step alone.
        if(oldVersion <= 5 && oldVersion > 1){
            String addColumn = "alter table [tb_user] add [jifen] integer ";
            db.execSQL(addColumn);
        }

	}
}
