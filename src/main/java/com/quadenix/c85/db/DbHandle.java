/*
 * Keeps a single lazily created DbHandle. On the first call only, it runs one findAll query per
 * bean class so that FinalDb creates each table up front without inserting any rows.
 */
package com.quadenix.c85.db;

import com.quadenix.c85.bean.AdBean;
import com.quadenix.c85.bean.CouponBean;
import com.quadenix.c85.bean.MainNewsBean;
import com.quadenix.c85.bean.Message;
import com.quadenix.c85.bean.OrderList;
import com.quadenix.c85.bean.ProSec;
import com.quadenix.c85.bean.ProductionBean;
import com.quadenix.c85.bean.ShopDescribe;
import com.quadenix.c85.bean.ShopInfo;
import com.quadenix.c85.bean.VipBean;

import net.tsz.afinal.FinalDb;

public class DbHandle {
	private static DbHandle dbHandle = null;

	private DbHandle() {
		super();
	}

	public static DbHandle getInstance(FinalDb finalDb) {
		if (dbHandle == null) {
			dbHandle = new DbHandle();
			// Runs only when the instance is first created, so the finalDb passed to any later
			// call is never used.
			creatDbTable(finalDb);
		}
		return dbHandle;
	}

	// 查询一次，使数据库建好对应的表（不存空记录）
	private static void creatDbTable(FinalDb finalDb) {
		finalDb.findAll(AdBean.class);

		finalDb.findAll(CouponBean.class);

		finalDb.findAll(MainNewsBean.class);

		// 订单
		finalDb.findAll(OrderList.class);

		finalDb.findAll(ProductionBean.class);

		finalDb.findAll(ShopInfo.class);

		// 商店信息
		finalDb.findAll(ShopDescribe.class);

		// 商品分类
		finalDb.findAll(ProSec.class);

		// vip卡数据储存表
		finalDb.findAll(VipBean.class);
		
		// 留言数据
		finalDb.findAll(Message.class);
	}
}
