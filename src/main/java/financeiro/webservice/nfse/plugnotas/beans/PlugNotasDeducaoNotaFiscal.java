package financeiro.webservice.nfse.plugnotas.beans;

/*
{
	"Materiais": {
		"indicador": "S",
		"valor": 3,
		"tributaIss": "S"
	},
	"ISSQNBaseRetido": {
		"indicador": "N",
		"valor": null
	},
	"DecAdmPublica": {
		"indicador": "N",
		"valor": null,
		"tributaIss": "N"
	},
	"ProdutorRural": {
		"indicador": "N",
		"valor": null
	},
	"MaoDeObra": {
		"indicador": "N",
		"valor": null
	},
	"Subempreitada": {
		"indicador": "N",
		"valor": null
	},
	"Ressarcimento": {
		"indicador": "N",
		"valor": null
	},
	"VendaMercadorias": {
		"indicador": "N",
		"valor": null,
		"tributaIss": "N"
	}
}
*/
public class PlugNotasDeducaoNotaFiscal
{
}
