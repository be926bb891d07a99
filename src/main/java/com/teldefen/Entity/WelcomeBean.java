package com.teldefen.Entity;

/**
 * 启动页数据(暂无内容)
 */
public class WelcomeBean {
}
