<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>网页活动</title></head>
<body><h3>网页活动</h3><p>本地替身服务器的活动页：暂无进行中的活动。</p></body></html>
