CREATE TABLE tbl_forecast_params ( -- 预测参数，type 0 自定义，1 预设值，2 平均值，3 最大奖
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	createddate TEXT,
	type INTEGER,
	iscurrent INTEGER DEFAULT 0,
	isoverridden INTEGER DEFAULT 0,
	association INTEGER,
	generation INTEGER,
	mutaterate REAL,
	crossrate REAL,
	fixrate REAL
)
