package com.misavik.shopkeeper.vo;

/**
 * 购物车页的结算汇总：与 Purchase2 同一个回复（Cart/balance）
 */
public class PurchaseTwo extends Purchase2 {
}
