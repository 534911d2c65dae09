CREATE TABLE IF NOT EXISTS dvdt_params (
	dv_param_key VARCHAR(50) PRIMARY KEY,
	dv_param_value VARCHAR(200)
);
MERGE INTO dvdt_params KEY (dv_param_key) VALUES
	('EMAIL_SERVER_IP', '127.0.0.1'),
	('EMAIL_LOGIN_ID', 'admin'),
	('EMAIL_LOGIN_PASSWORD', 'secret'),
	('EMAIL_FROM_ADDR', 'admin@mail.example'),
	('EMAIL_FROM_NAME', '雲端影像調閱');
