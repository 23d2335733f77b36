CREATE TABLE IF NOT EXISTS patient (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    name VARCHAR(64),
    card_type VARCHAR(8),
    card_no VARCHAR(32),
    sex VARCHAR(8),
    age INT,
    birthday VARCHAR(16),
    tel VARCHAR(32),
    open_user_id VARCHAR(64),
    etube_push_type INT,
    remark VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS admission (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    outpatient_no VARCHAR(64),
    patient_id INT,
    patient_name VARCHAR(64),
    doctor_id INT,
    doctor_name VARCHAR(64),
    dept_id INT,
    dept_name VARCHAR(64),
    order_no VARCHAR(64),
    status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS out_customer_service_settings (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    patient_id INT,
    change_record VARCHAR(512),
    update_time DATETIME,
    tenant_id INT,
    enable INT DEFAULT 1,
    switchs INT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS out_customer_service_staff (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    user_id INT,
    user_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS out_follow_up_settings (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    before_end INT,
    after_end INT,
    after_end_over INT,
    UNIQUE KEY uk_follow_up_settings_tenant (tenant_id)
);

CREATE TABLE IF NOT EXISTS out_follow_up_tasks (
    id INT AUTO_INCREMENT PRIMARY KEY,
    follow_type INT,
    status INT,
    user_id INT,
    patient_id INT,
    tenant_id INT,
    drug_name VARCHAR(128),
    opd_id VARCHAR(32),
    outpatient_no VARCHAR(64),
    follow_up_date DATE,
    medication_days INT,
    result VARCHAR(512),
    remark VARCHAR(512),
    create_time DATE,
    update_time DATETIME
);

INSERT IGNORE INTO out_follow_up_settings (id, tenant_id, before_end, after_end, after_end_over) VALUES (1, 1, 3, 3, 7);

INSERT IGNORE INTO out_customer_service_staff (id, tenant_id, user_id, user_name) VALUES
    (1, 1, 101, '王小明'),
    (2, 1, 102, '陈佳怡'),
    (3, 1, 103, '赵文静');

CREATE TABLE IF NOT EXISTS out_anasugar_notice (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tel VARCHAR(32),
    type VARCHAR(32),
    content VARCHAR(500),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS out_etube_studio_doctor (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    user_id INT,
    hospital_code VARCHAR(64),
    doctor_code VARCHAR(64),
    invite_code VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS out_etube_studio_patient (
    id INT AUTO_INCREMENT PRIMARY KEY,
    patient_id INT,
    studio_code VARCHAR(64),
    UNIQUE KEY uk_etube_studio_patient (studio_code, patient_id)
);

CREATE TABLE IF NOT EXISTS out_etube_studio_patient_tag (
    id INT AUTO_INCREMENT PRIMARY KEY,
    patient_id INT,
    tag_name VARCHAR(64),
    del_flag VARCHAR(1) DEFAULT '0',
    create_user_id INT,
    create_time DATETIME,
    del_user_id INT,
    del_time DATETIME
);

CREATE TABLE IF NOT EXISTS out_etube_studio_questionnaire (
    id INT AUTO_INCREMENT PRIMARY KEY,
    studio_code VARCHAR(64),
    name VARCHAR(128),
    del_flag VARCHAR(1) DEFAULT '0',
    create_id INT,
    create_time DATETIME,
    update_id INT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS out_etube_studio_questionnaire_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    studio_code VARCHAR(64),
    patient_id INT,
    user_id INT,
    del_flag INT DEFAULT 0,
    create_time DATETIME,
    update_id INT,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS out_icd_item (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    icd_code VARCHAR(64),
    icd_name VARCHAR(255),
    icd_name_pinyin VARCHAR(255),
    diagnostic_type VARCHAR(32),
    medical_insurance_diagnosis_type VARCHAR(32),
    status TINYINT DEFAULT 1,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS hl_rimp (
    id INT AUTO_INCREMENT PRIMARY KEY,
    project_code VARCHAR(64),
    diag_code VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS out_medical_record_diagnosis (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    outpatient_no VARCHAR(64),
    icd_code VARCHAR(64),
    icd_name VARCHAR(255)
);
-- prescriptions, their drugs and the skin tests of skin-test drugs
CREATE TABLE IF NOT EXISTS out_prescription (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    prescription_no VARCHAR(64),
    main_id VARCHAR(64),
    outpatient_no VARCHAR(64),
    status INT,
    patient_id INT,
    patient_name VARCHAR(255),
    prescription_type VARCHAR(64),
    prescription_classify_type INT,
    warehouse VARCHAR(255),
    dept_id INT,
    dept_name VARCHAR(255),
    doctor_id INT,
    doctor_name VARCHAR(255),
    diagnosis VARCHAR(500),
    dose_count INT,
    total_amount DECIMAL(12,2),
    examine_status INT,
    pharmacist_check_status INT,
    pharmacist_check_opinion VARCHAR(500),
    review_status INT,
    push_status INT,
    push_time DATETIME,
    print_time DATETIME,
    print_ip VARCHAR(64),
    decoction_flag INT,
    review_opinion VARCHAR(500),
    reviewer_id INT,
    reviewer_name VARCHAR(255),
    review_time DATETIME,
    push_receipt_no VARCHAR(64),
    online_flag INT,
    pharmacist_id INT,
    pharmacist_name VARCHAR(255),
    pharmacist_check_time DATETIME,
    dispense_status INT,
    dispense_time DATETIME,
    dispenser_id INT,
    dispenser_name VARCHAR(255),
    archive_status INT,
    remark VARCHAR(500),
    create_id INT,
    create_name VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME,
    UNIQUE KEY uk_prescription_no (prescription_no)
);

CREATE TABLE IF NOT EXISTS out_prescription_drug (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    prescription_no VARCHAR(64),
    drug_code VARCHAR(64),
    drug_name VARCHAR(255),
    specification VARCHAR(255),
    quantity DECIMAL(12,3),
    drug_price_amount DECIMAL(12,2),
    total_drug_amount DECIMAL(12,2),
    insurance_drug_code VARCHAR(64),
    medical_insurance_code VARCHAR(64),
    medical_insurance_name VARCHAR(255),
    level VARCHAR(64),
    status INT,
    main_id VARCHAR(64),
    outpatient_no VARCHAR(64),
    patient_id INT,
    unit VARCHAR(64),
    single_dose DECIMAL(12,3),
    dose_unit VARCHAR(64),
    drug_usage VARCHAR(255),
    frequency VARCHAR(255),
    daily_times INT,
    medication_days INT,
    pharmacy_id VARCHAR(64),
    skin_test INT,
    dispense_time DATETIME,
    sort INT,
    remark VARCHAR(500),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS out_skin_records (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    outpatient_no VARCHAR(64),
    patient_id INT,
    patient_name VARCHAR(255),
    main_id VARCHAR(64),
    prescription_no VARCHAR(64),
    drug_code VARCHAR(64),
    drug_name VARCHAR(255),
    doctor_id INT,
    doctor_name VARCHAR(255),
    status INT,
    result VARCHAR(255),
    operator_id INT,
    operator_name VARCHAR(255),
    perform_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS out_order (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    order_no VARCHAR(64),
    pay_order_no VARCHAR(64),
    order_type VARCHAR(8),
    order_entry_name VARCHAR(64),
    outpatient_no VARCHAR(64),
    prescription_no VARCHAR(64),
    patient_id INT,
    patient_name VARCHAR(64),
    medical_record_no VARCHAR(64),
    phone VARCHAR(32),
    patient_card_no VARCHAR(32),
    order_amount DECIMAL(12,2),
    actual_other_payment DECIMAL(12,2),
    actual_preferential_payment DECIMAL(12,2),
    amount DECIMAL(12,2),
    total_amount DECIMAL(12,2),
    actual_payment DECIMAL(12,2),
    number_charges INT,
    payment_status INT,
    delivery_status INT,
    settle_type_code VARCHAR(16),
    settle_type_name VARCHAR(64),
    source VARCHAR(32),
    remark VARCHAR(255),
    reg_time DATETIME,
    status INT,
    create_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_out_order_no (order_no)
);

CREATE TABLE IF NOT EXISTS out_order_payment (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    pay_order_no VARCHAR(64),
    total_amount DECIMAL(12,2),
    actual_payment DECIMAL(12,2),
    payment_type INT,
    payment_method INT,
    payment_status INT,
    settlement_method INT,
    pay_channel VARCHAR(16),
    payment_transaction_no VARCHAR(64),
    payment_time DATETIME,
    checker_id INT,
    checker_name VARCHAR(64),
    status INT
);

CREATE TABLE IF NOT EXISTS out_order_payment_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    order_no VARCHAR(64),
    pay_order_no VARCHAR(64),
    transaction_number VARCHAR(64),
    operation_type INT,
    amount DECIMAL(12,2),
    total_amount DECIMAL(12,2),
    actual_payment DECIMAL(12,2),
    quantity INT,
    payment_type INT,
    payment_method INT,
    payment_status INT,
    delivery_status INT,
    payment_time DATETIME,
    checker_id INT,
    checker_name VARCHAR(64),
    status INT
);

CREATE TABLE IF NOT EXISTS out_treatment_items (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    outpatient_no VARCHAR(64),
    items_code VARCHAR(64),
    name VARCHAR(128),
    quantity DECIMAL(12,2),
    unit_price_amount DECIMAL(12,2),
    total_amount DECIMAL(12,2),
    status INT
);

CREATE TABLE IF NOT EXISTS out_treatment_details (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    out_treatment_id INT,
    treatment_name VARCHAR(128),
    insurance_code VARCHAR(64),
    medical_insurance_code VARCHAR(64),
    medical_insurance_name VARCHAR(128),
    level VARCHAR(16),
    quantity DECIMAL(12,2),
    unit_price_amount DECIMAL(12,2),
    total_amount DECIMAL(12,2)
);

CREATE TABLE IF NOT EXISTS hw_sport_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    patient_name VARCHAR(64),
    patient_card_no VARCHAR(32),
    open_user_id VARCHAR(64),
    original_data_collector_id VARCHAR(128),
    data_type_name VARCHAR(128),
    start_time DATETIME(3),
    end_time DATETIME(3),
    field_name VARCHAR(64),
    float_value DECIMAL(14,4),
    unit VARCHAR(16),
    flag VARCHAR(4),
    exec_status VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS out_dict_data (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    dict_type VARCHAR(64),
    dict_value VARCHAR(128),
    dict_label VARCHAR(128),
    sort INT,
    status INT DEFAULT 1,
    UNIQUE KEY uk_out_dict_data (tenant_id, dict_type, dict_value)
);

INSERT IGNORE INTO out_dict_data (id, tenant_id, dict_type, dict_value, dict_label, sort, status) VALUES
(1, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.heart_rate', '心率', 1, 1),
(2, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.blood_glucose', '血糖', 2, 1),
(3, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.blood_pressure', '血压', 3, 1),
(4, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.spo2', '血氧饱和度', 4, 1),
(5, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.body_temperature', '体温', 5, 1),
(6, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.body_weight', '体重', 6, 1),
(7, 1, 'hw_sport_data_type', 'com.huawei.instantaneous.stress', '压力', 7, 1),
(8, 1, 'hw_sport_data_type', 'com.huawei.continuous.sleep.fragment', '分段睡眠', 8, 1),
(9, 1, 'hw_sport_data_type', 'com.huawei.continuous.steps.delta', '运动步数', 9, 1),
(10, 1, 'hw_sport_data_type', 'com.huawei.continuous.distance.delta', '运动距离', 10, 1),
(11, 1, 'hw_sport_data_type', 'com.huawei.continuous.calories.burnt', '运动消耗', 11, 1),
(21, 1, 'before_measure_activities', '1', '静息5分钟以上', 1, 1),
(22, 1, 'before_measure_activities', '2', '30分钟内运动过', 2, 1),
(23, 1, 'before_measure_activities', '3', '30分钟内饮酒或咖啡', 3, 1),
(24, 1, 'before_measure_activities', '4', '30分钟内吸烟', 4, 1),
(31, 1, 'grade', '1', '放松', 1, 1),
(32, 1, 'grade', '2', '正常', 2, 1),
(33, 1, 'grade', '3', '中等', 3, 1),
(34, 1, 'grade', '4', '偏高', 4, 1),
(41, 1, 'measure_type', '1', '自动测量', 1, 1),
(42, 1, 'measure_type', '2', '手动测量', 2, 1),
(51, 1, 'measurement_anomaly_flag', '0', '正常', 1, 1),
(52, 1, 'measurement_anomaly_flag', '1', '测量姿势异常', 2, 1),
(53, 1, 'measurement_anomaly_flag', '2', '测量中有体动', 3, 1),
(61, 1, 'sleep_state', '1', '浅睡', 1, 1),
(62, 1, 'sleep_state', '2', '深睡', 2, 1),
(63, 1, 'sleep_state', '3', '快速眼动', 3, 1),
(64, 1, 'sleep_state', '4', '清醒', 4, 1),
(65, 1, 'sleep_state', '5', '零星小睡', 5, 1),
(71, 1, 'on_off_bed_state', '1', '在床', 1, 1),
(72, 1, 'on_off_bed_state', '2', '离床', 2, 1),
(81, 1, 'measure_time', '1', '早餐前', 1, 1),
(82, 1, 'measure_time', '2', '早餐后', 2, 1),
(83, 1, 'measure_time', '3', '午餐前', 3, 1),
(84, 1, 'measure_time', '4', '午餐后', 4, 1),
(85, 1, 'measure_time', '5', '晚餐前', 5, 1),
(86, 1, 'measure_time', '6', '晚餐后', 6, 1),
(87, 1, 'measure_time', '7', '睡前', 7, 1);

CREATE TABLE IF NOT EXISTS out_commission_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    patient_id INT,
    patient_name VARCHAR(64),
    patient_phone VARCHAR(32),
    patient_card_no VARCHAR(32),
    commission_img VARCHAR(512),
    create_time DATETIME
);
