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
			creatDbTable(finalDb);
		}
		return dbHandle;
	}

	// 保存空对象，使数据库建好对应的表
	private static void creatDbTable(FinalDb finalDb) {
		AdBean adBean = new AdBean();
		finalDb.save(adBean);

		CouponBean couponBean = new CouponBean();
		finalDb.save(couponBean);

		MainNewsBean mNewsBean = new MainNewsBean();
		finalDb.save(mNewsBean);

		// 订单
		OrderList oList = new OrderList();
		finalDb.save(oList);

		ProductionBean pBean = new ProductionBean();
		finalDb.save(pBean);

		ShopInfo info = new ShopInfo();
		finalDb.save(info);

		// 商店信息
		ShopDescribe describe = new ShopDescribe();
		finalDb.save(describe);

		// 商品分类
		ProSec prosec = new ProSec();
		finalDb.save(prosec);

		// vip卡数据储存表
		VipBean vipBean = new VipBean();
		finalDb.save(vipBean);
		
		// 留言数据
		Message message = new Message();
		finalDb.save(message);
	}
}
